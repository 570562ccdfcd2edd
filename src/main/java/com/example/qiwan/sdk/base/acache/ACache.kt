/*
 * Measures and clears Glide's photo cache directory through the one instance that get() returns.
 */
package com.example.qiwan.sdk.base.acache

import com.bumptech.glide.Glide
import com.example.qiwan.sdk.base.global.SevenWAppGlobals
import kotlin.concurrent.thread

/**
 * The SDK's view of Glide's image disk cache (filled by `netUrl` and `onCacheImg`). Holds no
 * account data, so clearing it never signs anybody out.
 */
class ACache private constructor() {

    /** Bytes in use. */
    fun cacheSize(): Long =
        Glide.getPhotoCacheDir(SevenWAppGlobals.getContext())?.listFiles()?.sumOf { it.length() } ?: 0L

    /** Deletes every image; Glide clears its disk cache only off the main thread, so this waits for that. */
    fun clear() {
        // join blocks the caller until Glide has finished, so a cacheSize call right after sees
        // the emptied directory.
        thread { Glide.get(SevenWAppGlobals.getContext()).clearDiskCache() }.join()
    }

    companion object {
        /**
         * Created with the companion, so every get() returns this same object.
         */
        private val instance = ACache()

        @JvmStatic
        fun get(): ACache = instance
    }
}
