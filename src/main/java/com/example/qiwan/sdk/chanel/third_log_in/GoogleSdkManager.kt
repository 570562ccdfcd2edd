/*
 * Google sign-in through the shared manager; unlike the other managers, logOut takes the Context
 * to sign out with.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData

object GoogleSdkManager : ThirdLogInManager("google") {

    @JvmStatic
    fun getInstance(): GoogleSdkManager = this

    fun auth(context: Context, callback: (LoginData) -> Unit) = signIn(context, callback)

    fun logOut(context: Context) = signOut(context)
}
