/*
 * Checks two utilities. ChannelUtil.getChannel must read the channel that packer-ng wrote into an
 * APK's zip comment, and AnalyticsEventUtil must send level events only at certain levels.
 * channelOfApk builds a throwaway one-entry APK and may stamp a channel on it. It then points the
 * app's sourceDir at that file and clears PackerNg's cached answer before asking. The analytics
 * test reads the logs Robolectric captured under the util's tag.
 */
package com.example.qiwan.sdk.chanel.common_util

import com.example.qiwan.sdk.SdkTest
import com.mcxiaoke.packer.helper.PackerNg
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ChannelAndAnalyticsTest : SdkTest() {

    /** The channel ChannelUtil reads when the app is installed from an APK with [channel] written by packer-ng. */
    private fun channelOfApk(channel: String?): String? {
        val apk = File.createTempFile("app", ".apk").apply { deleteOnExit() }
        // writeZipComment needs a valid zip archive; one tiny entry is enough.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(0) }
        channel?.let { PackerNg.Helper.writeZipComment(apk, it) }
        // Pointing sourceDir at the temp file makes it the APK the app reports as installed.
        game.applicationInfo.sourceDir = apk.path
        // PackerNg keeps the first answer for the process (one APK per process); each case here is a new install.
        PackerNg::class.java.getDeclaredField("sCachedMarket").apply { isAccessible = true }.set(null, null)
        return ChannelUtil.getChannel(game)
    }

    @Test
    fun channelIsReadFromTheApkElseTheDefault() {
        assertEquals("google_play", channelOfApk("google_play"))
        // When no comment is written, the channel falls back to an empty string.
        assertEquals("", channelOfApk(null))
    }

    /** AnalyticsEventUtil logs each event as it hands it to AppsFlyer ("success=") and Firebase ("successfirebase="). */
    @Test
    fun levelEventsGoToBothAnalyticsAtTheListedLevelsOnly() {
        val util = AnalyticsEventUtil.getInstance()
        // Of role levels 130 and 131 and package levels 50 and 130, only role 130 and package 50
        // are expected in the log; the others are outside the listed levels.
        util.roleEvent(130)
        util.roleEvent(131)
        util.receiveLevelPackageEvent(50)
        util.receiveLevelPackageEvent(130)
        assertEquals(
            listOf("role_level_130", "level_package_50").flatMap { listOf("success=$it", "successfirebase=$it") },
            ShadowLog.getLogsForTag("成功了嘛").map { it.msg })
    }
}
