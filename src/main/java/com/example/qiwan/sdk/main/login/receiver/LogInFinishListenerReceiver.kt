/*
 * Callback invoked when a login-finish broadcast arrives.
 */
package com.example.qiwan.sdk.main.login.receiver

interface LogInFinishListenerReceiver {
    fun onLogInFinish()
}
