/*
 * Gives the host one new IzyDownloadModule, built on the context passed in, each time the host
 * creates its native modules.
 */
package com.sollara.stream

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers [IzyDownloadModule] with the React host, which MainApplication adds to the package list.
 */
class IzyDownloadPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(IzyDownloadModule(reactContext))
}
