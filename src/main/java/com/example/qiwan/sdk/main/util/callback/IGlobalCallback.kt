/*
 * As a fun interface, it lets a Kotlin lambda be registered directly.
 */
package com.example.qiwan.sdk.main.util.callback

/**
 * A callback kept by [CallbackManager]; [args] is whatever the executing side hands over.
 */
fun interface IGlobalCallback {

    fun executeCallback(args: Any?)
}
