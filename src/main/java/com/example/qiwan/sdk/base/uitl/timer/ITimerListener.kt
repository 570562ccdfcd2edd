/*
 * Called on the main thread once a second, with the first call at start.
 */
package com.example.qiwan.sdk.base.uitl.timer

/**
 * A [TimerDelegate] tick: the seconds left (count-down) or passed.
 */
interface ITimerListener {
    fun onTimer(counter: Long)
}
