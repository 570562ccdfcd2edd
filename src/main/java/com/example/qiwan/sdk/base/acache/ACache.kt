package com.example.qiwan.sdk.base.acache

import com.example.qiwan.sdk.base.global.SevenWAppGlobals
import java.io.File
import java.security.MessageDigest

/**
 * Disk cache in the app's cache folder (`cacheDir/ACache`), one file per key. Holds no account
 * data, so clearing it never signs anybody out.
 */
class ACache private constructor(private val dir: File) {

    /** Stores [value] under [key]; the file appears complete or not at all. */
    fun put(key: String, value: ByteArray) {
        dir.mkdirs()
        val tmp = File(dir, "${name(key)}.tmp")
        tmp.writeBytes(value)
        tmp.renameTo(file(key))
    }

    /** The bytes stored under [key], or null. */
    fun getAsBinary(key: String): ByteArray? = file(key).takeIf { it.isFile }?.readBytes()

    /** Bytes in use. */
    fun cacheSize(): Long = dir.listFiles()?.sumOf { it.length() } ?: 0L

    /** Deletes every entry. */
    fun clear() {
        dir.listFiles()?.forEach { it.delete() }
    }

    private fun file(key: String) = File(dir, name(key))

    private fun name(key: String) =
        MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private val instance by lazy { ACache(File(SevenWAppGlobals.getContext().cacheDir, "ACache")) }

        @JvmStatic
        fun get(): ACache = instance
    }
}
