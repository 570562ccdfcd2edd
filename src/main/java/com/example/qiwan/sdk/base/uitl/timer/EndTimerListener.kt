/*
 * Called once per finished run, on the main thread; stopTimer prevents it.
 */
package com.example.qiwan.sdk.base.uitl.timer

/**
 * A [TimerDelegate] ran its whole duration.
 */
interface EndTimerListener {
    fun onTheEnd()
}
