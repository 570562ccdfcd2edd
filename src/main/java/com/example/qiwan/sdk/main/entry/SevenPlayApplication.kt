/*
 * Runs SevenPlaySDK.init as the process starts, before any activity, so the SDK's Application is
 * set before anything reads it.
 */
package com.example.qiwan.sdk.main.entry

import android.app.Application

/**
 * The Application declared in the manifest: starts the SDK.
 */
class SevenPlayApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SevenPlaySDK.init(this)
    }
}
