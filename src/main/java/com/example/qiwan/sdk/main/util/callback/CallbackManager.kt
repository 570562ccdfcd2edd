/*
 * Screens register a callback under a key, and the code that finishes some work calls
 * getCallback(key)?.executeCallback. Entries are never removed.
 */
package com.example.qiwan.sdk.main.util.callback

/**
 * One callback per key (e.g. "GameApi"); adding under a key replaces the earlier callback.
 * Used on the main thread.
 */
class CallbackManager private constructor() {

    private val mCallbacks = HashMap<String, IGlobalCallback>()

    fun addCallback(key: String, callback: IGlobalCallback) {
        mCallbacks[key] = callback
    }

    /**
     * An unregistered key gives null, so callers use ?. and the call is skipped.
     */
    fun getCallback(key: String): IGlobalCallback? = mCallbacks[key]

    companion object {
        private val mInstance = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = mInstance
    }
}
