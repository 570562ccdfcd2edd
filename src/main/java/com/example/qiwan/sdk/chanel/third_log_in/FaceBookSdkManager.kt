/*
 * Facebook sign-in through the shared manager, under the method names its callers use; logout
 * signs out with the SDK's Application context.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData

object FaceBookSdkManager : ThirdLogInManager("facebook") {

    @JvmStatic
    fun getInstance(): FaceBookSdkManager = this

    fun resultRegister(context: Context, callback: (LoginData) -> Unit) = signIn(context, callback)

    fun logout() = signOut()
}
