// Stand-ins for the React Native bridge types a native module uses: React Native needs Android
// native libraries and a JavaScript engine that the JVM cannot load.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
  /** The name JavaScript looks the module up by. */
  fun getName(): String
}

/**
 * Drops the context, whereas React Native's base module keeps it for getReactApplicationContext.
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

/** Marks a method JavaScript can call. */
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

/** How a method settles the JavaScript promise its caller waits on. */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, throwable: Throwable?)
}

/** The application context the host creates, holding the native modules by name. */
class ReactApplicationContext(context: Context) : ContextWrapper(context.applicationContext) {
  private val modules = LinkedHashMap<String, NativeModule>()

  val nativeModules: Collection<NativeModule>
    get() = modules.values

  fun getNativeModule(name: String): NativeModule? = modules[name]

  internal fun registerNativeModule(module: NativeModule) {
    modules[module.getName()] = module
  }
}

/** A map handed to JavaScript as an object. */
class WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  fun putString(key: String, value: String?) {
    values[key] = value
  }

  fun putDouble(key: String, value: Double) {
    values[key] = value
  }

  fun putInt(key: String, value: Int) {
    values[key] = value
  }

  /** What JavaScript receives. */
  fun toHashMap(): HashMap<String, Any?> = HashMap(values)
}

object Arguments {
  fun createMap(): WritableMap = WritableMap()
}
