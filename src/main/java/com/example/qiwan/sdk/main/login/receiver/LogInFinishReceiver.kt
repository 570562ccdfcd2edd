/*
 * Forwards each broadcast it receives to an optional listener, and getIntentFilter gives the
 * actions to register it for.
 */
package com.example.qiwan.sdk.main.login.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class LogInFinishReceiver: BroadcastReceiver() {

    /**
     * While this is null, received broadcasts are dropped without any effect.
     */
    private var mListenerReceiver: LogInFinishListenerReceiver?=null
    fun setListenerReceiver(mListenerReceiver: LogInFinishListenerReceiver?){
        this.mListenerReceiver=mListenerReceiver
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }

    companion object{
        const val LogInFinish="LogInFinish"
        /**
         * Same string as the first action added in getIntentFilter.
         */
        const val LogInFinishReceiver="LogInFinishReceiver"
        /**
         * Matches the login-finish and user_out_of_token actions; onReceive ignores the intent, so
         * every matched broadcast reaches the listener.
         */
        fun getIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction("LogInFinishReceiver")
            intentFilter.addAction("user_out_of_token")
            return intentFilter
        }
    }
}
