/*
 * Carries no message, and when the pay screen closes without a result, neither method is called.
 */
package com.example.qiwan.sdk.main.paying

/**
 * The game's payment result, handed in through [PayingDelegate.onPlayingParam] and called once
 * the pay screen knows how the order ended.
 */
interface IPayListener {
    fun success()
    fun error()
}
