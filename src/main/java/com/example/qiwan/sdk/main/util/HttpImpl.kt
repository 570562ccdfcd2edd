/*
 * One shared instance is made eagerly in the companion. Its emulator flag is written only by
 * isEmulator, so it reads false until that has run once.
 */
package com.example.qiwan.sdk.main.util

import android.os.Build
import com.example.qiwan.sdk.chanel.common_util.ChannelUtil
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import java.util.Locale

class HttpImpl private constructor() {

    /** Result of the last [isEmulator] check. */
    var emulator = false
        private set

    /** Checks whether this device looks like an emulator and keeps the result in [emulator]. */
    fun isEmulator(): Boolean {
        // Any single match is enough; for example, a MODEL containing "Emulator" gives true
        // whatever the other fields hold. These matches are case-sensitive.
        emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
        return emulator
    }

    /** True when the package's channel is Google Play ("gp" or "google"). */
    fun isGoogleChanel(): Boolean =
        ChannelUtil.getChannel(SevenPlaySDK.getContext())?.lowercase(Locale.ROOT) in setOf("gp", "google")

    companion object {
        private val mInstance = HttpImpl()

        @JvmStatic
        fun getInstance(): HttpImpl = mInstance
    }
}
