/*
 * Runs the downloader through one round: enqueue, query, scan, open the downloads view, remove,
 * then query again. Each step prints its arguments and its settled promise, so a failing step
 * shows its rejection code and message.
 */
package com.sollara.stream

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does and plays the JavaScript caller's part with the -D values given:
 * url, fileName, title, subtitle and scanPath. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = (activity.application as MainApplication).reactHost
        val context = host.currentReactContext!!
        println("Started component: ${host.startedComponentName}")
        println("Native modules: ${context.nativeModules.map { it.getName() }}")
        val module = context.getNativeModule("IzyBackgroundDownloader")!!

        fun call(name: String, vararg args: Any?): Any? {
            val promise = callMethod(module, name, *args)
            println("$name(${args.joinToString()}) $promise")
            return promise.value
        }
        // An unset property gives an empty string, so the module sees blank input rather than
        // null.
        fun arg(key: String) = System.getProperty(key, "")

        // If enqueue rejects, value is null, and every later call gets the text null as its id.
        val id = call("enqueue", arg("url"), arg("fileName"), arg("title"), arg("subtitle")).toString()
        call("query", id)
        call("scanFile", arg("scanPath"), "video/mp4")
        call("openDownloadsFolder")
        call("remove", id)
        call("query", id)
    }
}
