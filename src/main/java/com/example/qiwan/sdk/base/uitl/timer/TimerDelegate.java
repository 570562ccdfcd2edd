/*
 * Runs a one-second loop on a main-looper Handler. Each run of tick reports a value, increments
 * elapsed and reposts itself until elapsed reaches duration, then calls the end listener.
 * startTimer resets elapsed and runs the first tick synchronously; stopTimer only removes the
 * pending tick. Listeners, duration and direction are plain fields read at every tick, so changes
 * made mid-run apply from the next tick.
 */
package com.example.qiwan.sdk.base.uitl.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks once a second on the main thread for duration seconds, then reports the end. Start it on
 * the main thread; it can be restarted. Java so that Kotlin may use duration as a property too.
 */
public class TimerDelegate {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITimerListener timerListener;
    private EndTimerListener endTimerListener;
    private long duration;
    private boolean countDown;
    private long elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: duration 3 counting down reports 3, 2 and 1 at 0, 1 and 2 s, then reports
            // the end at 3 s. A duration of 0 or less reports the end at once inside startTimer,
            // with no tick.
            if (elapsed >= duration) {
                if (endTimerListener != null) {
                    endTimerListener.onTheEnd();
                }
                return;
            }
            if (timerListener != null) {
                timerListener.onTimer(countDown ? duration - elapsed : elapsed);
            }
            elapsed++;
            handler.postDelayed(this, 1000L);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public void setTimerListener(ITimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public void setEndTimerListener(EndTimerListener endTimerListener) {
        this.endTimerListener = endTimerListener;
    }

    /** Length of a run, in seconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** True: ticks report the seconds left (duration .. 1); false: the seconds passed (0 .. duration - 1). */
    public void setIsCountDown(boolean countDown) {
        this.countDown = countDown;
    }

    /** Starts from the beginning, reporting the first tick at once. */
    public void startTimer() {
        // Removing the pending tick keeps a restart from running two loops at once.
        handler.removeCallbacks(tick);
        elapsed = 0;
        tick.run();
    }

    /** Cancels the run without reporting the end. */
    public void stopTimer() {
        // elapsed is kept, but startTimer resets it, so a run cannot be resumed.
        handler.removeCallbacks(tick);
    }
}
