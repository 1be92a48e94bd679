// Stand-in for React Native's ReleaseLevel (React Native cannot load on the JVM).
package com.facebook.react.common

enum class ReleaseLevel {
  /**
   * Only STABLE here; React Native's enum also has EXPERIMENTAL and CANARY.
   */
  STABLE,
}
