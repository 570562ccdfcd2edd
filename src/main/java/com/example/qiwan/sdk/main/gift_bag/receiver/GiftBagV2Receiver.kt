/*
 * Turns the "user_out_of_token" broadcast into one callback: the holder registers the receiver
 * with getIntentFilter() and sets a listener, and each matching broadcast runs that listener with
 * no arguments.
 */
package com.example.qiwan.sdk.main.gift_bag.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Receives the token-expiry broadcast ("user_out_of_token") sent by RequestInterceptor.
 */
class GiftBagV2Receiver : BroadcastReceiver() {

    private var mListenerReceiver: (() -> Unit)? = null

    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    fun setListenerReceiver(mListenerReceiver: (() -> Unit)?) {
        this.mListenerReceiver = mListenerReceiver
    }

    /**
     * Without a listener set, the broadcast is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.invoke()
    }

    companion object {
        fun getIntentFilter() = IntentFilter("user_out_of_token")
    }
}
