/*
 * Contract of the payment flow: the pay screen sets an OnPlayResultListener, loads the channels
 * for an amount, then starts a payment, and the flow reports back through that listener. T is left
 * to implementations, so each one can decode its own channel-list reply.
 */
package com.example.qiwan.sdk.base.paying

import android.app.Activity
import android.content.Context
import com.example.qiwan.sdk.base.bean.play_param.PlayingParam
import com.example.qiwan.sdk.base.net_work.callback.IError
import com.example.qiwan.sdk.base.net_work.callback.ISuccess

/**
 * The payment helper; [T] is the reply of the pay-channel list.
 */
interface PayHelperIdeal<T> {
    /** Called for every created activity. */
    fun init(activity: Activity)

    fun onDestroy()

    /**
     * Accepts null, and the getter may return null, so callers check before reporting.
     */
    fun setPlayResultListener(playResultListener: OnPlayResultListener?)

    fun getPlayResultListener(): OnPlayResultListener?

    /** Loads the pay channels for the amount of [param]. */
    fun getPayListChanel(param: PlayingParam?, success: ISuccess<T>?, error: IError?)

    /** Starts paying [param] through its pay type. */
    fun toPay(context: Context, param: PlayingParam?)

    /** The payment version from the game config. */
    fun onPayIngVersion(payingVersion: Int)

    fun queryHistoryOrder(activity: Activity, isLoginActivity: Boolean)

    fun isImmediacyToPay(): Boolean
}
