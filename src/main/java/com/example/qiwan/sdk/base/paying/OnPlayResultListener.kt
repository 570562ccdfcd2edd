package com.example.qiwan.sdk.base.paying

/**
 * What the pay flow reports to the pay screen.
 */
interface OnPlayResultListener {
    /** The payment finished, paid or not, with a message for the user. */
    fun onResult(success: Boolean, msg: String)

    /** Show or hide the progress dialog. */
    fun onShowDialog(show: Boolean)

    /** The user left the pay page without a result. */
    fun onVanish()
}
