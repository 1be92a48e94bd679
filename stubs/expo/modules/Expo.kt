// Stand-ins for Expo's host factory and application lifecycle dispatcher: Expo runs on React
// Native, which needs Android native libraries and a JavaScript engine that the JVM cannot load.
package expo.modules

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    ReactHost(context, packageList)
}

/** What an Expo module hears of the application's life. */
interface ApplicationLifecycleListener {
  fun onCreate(application: Application) {}

  fun onConfigurationChanged(newConfig: Configuration) {}
}

object ApplicationLifecycleDispatcher {
  /** The Expo modules' listeners; PackageList autolinks none here. */
  val listeners = mutableListOf<ApplicationLifecycleListener>()

  fun onApplicationCreate(application: Application) {
    listeners.forEach { it.onCreate(application) }
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    listeners.forEach { it.onConfigurationChanged(newConfig) }
  }
}
