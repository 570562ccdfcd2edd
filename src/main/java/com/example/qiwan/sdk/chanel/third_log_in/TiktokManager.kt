/*
 * TikTok sign-in through the shared manager; its type is spelled "TikTok", and that exact spelling
 * becomes the third LoginData value.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData

object TiktokManager : ThirdLogInManager("TikTok") {

    interface TiktokLoginCallBack {
        fun onAccessToken(loginData: LoginData)
    }

    @JvmStatic
    fun getInstance(): TiktokManager = this

    fun logIn(activity: Activity, callback: TiktokLoginCallBack) = signIn(activity) { callback.onAccessToken(it) }

    fun logOut() = signOut()
}
