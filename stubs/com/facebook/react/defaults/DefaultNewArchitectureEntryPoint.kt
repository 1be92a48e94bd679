// Stand-in for React Native's DefaultNewArchitectureEntryPoint (React Native cannot load on the JVM).
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  /** Read when React Native loads, so it is set before. */
  var releaseLevel: ReleaseLevel? = null

  var fabricEnabled: Boolean = false
    private set

  fun load() {
    checkNotNull(releaseLevel) { "releaseLevel is set before React Native loads" }
    // Sets only the flag, unlike React Native's load.
    fabricEnabled = true
  }
}
