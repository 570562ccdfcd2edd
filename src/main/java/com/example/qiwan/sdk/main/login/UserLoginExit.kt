/*
 * One call with no arguments, so the game is not told why the logout happened.
 */
package com.example.qiwan.sdk.main.login

/**
 * Tells the game that the SDK logged the user out on its own (token expiry, account switch).
 */
interface UserLoginExit {

    fun onLoginExit()
}
