/*
 * Each Boolean asks about one entry mode, and getEvent answers the same question as a single
 * string.
 */
package com.example.qiwan.sdk.main.login

/**
 * Lets the login view holders ask the hosting login screen which entry mode opened it.
 */
interface UserLoginEventProxy {

    fun isAuthLogin(): Boolean

    fun isSwitchAccount(): Boolean

    fun isOutTokenEntry(): Boolean

    /** The entry mode ("auth_login", "switch_account", "out_token" or ""). */
    fun getEvent(): String
}
