/*
 * Each constant computes an id in its own way. getSources returns them in declaration order, with
 * ANDROID_ID first and STORED_UUID second.
 */
package com.pribetra.plugin.identity

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The places a device id comes from, in the order [IdProvider.getCachedId] tries them. None needs a
 * permission.
 */
enum class IdSource {

    /** The platform's per-app, per-user id. */
    ANDROID_ID {
        @SuppressLint("HardwareIds")
        override fun getId(context: Context): String? {
            // An empty value becomes null, so the caller treats it like a missing id.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotEmpty() }
        }
    },

    /** A random id made once and kept in the app's SharedPreferences. */
    STORED_UUID {
        override fun getId(context: Context): String {
            val prefs = context.getSharedPreferences("pribetra_identity", Context.MODE_PRIVATE)
            // The first call makes and saves a random UUID, and later calls read it back, so the
            // id stays until the app's data is cleared. apply writes in the background, but the
            // in-memory prefs already hold the value.
            return prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("id", it).apply()
            }
        }
    };

    abstract fun getId(context: Context): String?

    companion object {
        @JvmStatic
        fun getSources(): Array<IdSource> = values()
    }
}
