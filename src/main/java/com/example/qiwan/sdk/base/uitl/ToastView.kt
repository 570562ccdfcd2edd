/*
 * Shows toasts on the main thread: directly when already there, otherwise posted through one
 * main-looper Handler.
 */
package com.example.qiwan.sdk.base.uitl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Short toasts from any thread.
 */
object ToastView {
    private val main = Handler(Looper.getMainLooper())

    /** Shows [msg] briefly; null or empty text shows nothing. */
    @JvmStatic
    fun toastInfo(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        // A posted toast shows after this method returns, and the runnable holds context until
        // then.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else main.post(show)
    }
}
