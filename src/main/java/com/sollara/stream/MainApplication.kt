/*
 * Application entry point that lazily builds the React host from the autolinked package list with
 * IzyDownloadPackage appended, and forwards creation and configuration changes to Expo's lifecycle
 * dispatcher.
 */
package com.sollara.stream

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          add(IzyDownloadPackage())
        },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Uppercasing "stable" matches the STABLE constant, and the catch also falls back to STABLE,
    // so the level is STABLE either way.
    val releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    // The release level is assigned before loadReactNative runs, and Expo's dispatcher is notified
    // last.
    DefaultNewArchitectureEntryPoint.releaseLevel = releaseLevel
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
