/*
 * Reads the version name from the package manager on every call, with no caching.
 */
package com.example.qiwan.sdk.base.uitl

import android.content.Context

object AppInfo {
    /** The app's version name ("" when it has none). */
    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
