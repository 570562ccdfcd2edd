/*
 * Holds one Channel per key for the life of the process. A channel numbers each post in a LiveData
 * pair and sets it only on the main thread. Each observer drops values numbered at or below the
 * count it saw when it registered, unless it is sticky.
 */
package com.example.qiwan.sdk.base.uitl

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * Event bus keyed by name, on LiveData: observers live as long as their owner's lifecycle.
 */
class EventNotify private constructor() {
    /**
     * Never emptied. with is synchronized, so concurrent first calls for a key share one channel.
     * The cast is unchecked, so keep one value type per key.
     */
    private val channels = HashMap<String, Channel<*>>()

    /** The channel of [key] (the same one for every call with that key). */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String): Channel<T> = channels.getOrPut(key) { Channel<T>() } as Channel<T>

    class Channel<T> internal constructor() {
        /** Each value with its post number, so late observers can skip older posts. */
        private val live = MutableLiveData<Pair<Int, T>>()
        private var count = 0

        /** Delivers [value] on the main thread; it is also kept for sticky observers. */
        fun post(value: T) {
            if (Looper.myLooper() == Looper.getMainLooper()) set(value) else main.post { set(value) }
        }

        /**
         * Calls [observer] with each value posted while [owner] is active; with [sticky] it also
         * gets the last value posted before. Call on the main thread.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : T> observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (V) -> Unit) {
            // Example: after three posts, count is 3. A non-sticky observer skips LiveData's
            // replay of post 3 and receives post 4 onward, while a sticky one (since 0) also
            // receives post 3.
            val since = if (sticky) 0 else count
            live.observe(owner) { (number, value) -> if (number > since) observer(value as V) }
        }

        private fun set(value: T) {
            live.value = ++count to value
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        private val instance = EventNotify()

        @JvmStatic
        fun getInstance(): EventNotify = instance
    }
}
