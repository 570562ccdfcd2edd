/*
 * Forwards to SevenPlaySDK.getContext, giving base code a context without importing the entry
 * class.
 */
package com.example.qiwan.sdk.base.global

import android.content.Context
import com.example.qiwan.sdk.main.entry.SevenPlaySDK

/**
 * The SDK's Application context, reachable from any thread.
 */
object SevenWAppGlobals {
    @JvmStatic
    fun getContext(): Context = SevenPlaySDK.getContext()
}
