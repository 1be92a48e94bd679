/*
 * Lets JVM tests stand in for JavaScript: callMethod invokes a module method and hands back the
 * SettledPromise, whose value, code and message the tests read.
 */
package com.sollara.stream

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

/** Settles as the JavaScript promise would and tells how. */
class SettledPromise : Promise {
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun resolve(value: Any?) {
        // A map is copied into a sorted map so that printing always lists its keys in the same
        // order.
        this.value = if (value is WritableMap) value.toHashMap().toSortedMap() else value
    }

    override fun reject(code: String, message: String?, throwable: Throwable?) {
        this.code = code
        this.message = message
    }

    override fun toString() =
        if (code != null) "rejected $code: $message" else "resolved $value"
}

/** Calls a module's @ReactMethod by name with a promise last, as JavaScript reaches it. */
fun callMethod(module: NativeModule, name: String, vararg args: Any?): SettledPromise {
    val promise = SettledPromise()
    // single fails unless exactly one annotated method has this name, so overloaded methods can't
    // be called.
    val method = module.javaClass.methods.single { it.name == name && it.isAnnotationPresent(ReactMethod::class.java) }
    method.invoke(module, *args, promise)
    return promise
}
