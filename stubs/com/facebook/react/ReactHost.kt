// Stand-ins for React Native's application, host, package and entry point types: React Native
// needs Android native libraries and a JavaScript engine that the JVM cannot load.
package com.facebook.react

import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

/** Holds the app's packages; starting it creates the context and every package's native modules. */
class ReactHost(private val context: Context, val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  /** The JavaScript component the host last started. */
  var startedComponentName: String? = null
    private set

  /** Creates the context and its native modules once; later calls keep them. */
  fun start() {
    // Builds the context at once on the calling thread, whereas React Native's start runs in the
    // background and returns a task.
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    packages.flatMap { it.createNativeModules(reactContext) }
      .forEach(reactContext::registerNativeModule)
    currentReactContext = reactContext
  }

  fun startSurface(moduleName: String) {
    startedComponentName = moduleName
  }
}

object ReactNativeApplicationEntryPoint {
  /** The native libraries cannot load on the JVM; this loads the new architecture settings. */
  fun loadReactNative(context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}
