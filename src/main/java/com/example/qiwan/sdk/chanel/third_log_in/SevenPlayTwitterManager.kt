/*
 * Twitter sign-in through the shared manager, adapting the Kotlin callback to a Java-style
 * interface; the activity passed to logIn serves as the sign-in context.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.app.Activity
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData

object SevenPlayTwitterManager : ThirdLogInManager("twitter") {

    interface AuthTwitterCallback {
        fun success(loginData: LoginData)
    }

    @JvmStatic
    fun getInstance(): SevenPlayTwitterManager = this

    fun logIn(activity: Activity, callback: AuthTwitterCallback) = signIn(activity) { callback.success(it) }

    fun logOut() = signOut()
}
