/*
 * Each provider object passes its type string once. signIn asks the provider for the account and
 * calls back with LoginData(id, nickname, type) before it returns, so the callback runs on the
 * caller's thread. signOut falls back to the SDK's Application when no context is given.
 */
package com.example.qiwan.sdk.chanel.third_log_in

import android.content.Context
import com.example.qiwan.sdk.base.uitl.otherlogin.LoginData
import com.example.qiwan.sdk.main.entry.SevenPlaySDK
import standin.signin.SignInStandIn

/**
 * Common part of the third-party managers: signs in to the provider and hands back the account as
 * [LoginData] whose mType is [type] (the value UserLoginDelegate.userClear switches on).
 */
abstract class ThirdLogInManager(private val type: String) {

    protected fun signIn(context: Context, callback: (LoginData) -> Unit) {
        val account = SignInStandIn.signIn(context, type)
        callback(LoginData(account.id, account.nickname, type))
    }

    protected fun signOut(context: Context = SevenPlaySDK.getContext()) {
        SignInStandIn.signOut(context, type)
    }
}
