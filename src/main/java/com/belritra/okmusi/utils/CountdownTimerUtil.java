/*
 * Wraps Android's CountDownTimer so a countdown can be started, paused with cancel, resumed and
 * reset, reporting each step through TimerCallbacks. timeLeftMillis is shared between the public
 * methods and the inner timer: ticks update it, and start builds a new timer from it when none
 * exists. Because of this, cancel followed by start resumes from the last tick. reset restores the
 * full duration and builds a fresh timer ahead of the next start.
 */
package com.belritra.okmusi.utils;

import android.os.CountDownTimer;

public class CountdownTimerUtil {
    private final long totalTimeMillis;
    private final long intervalMillis;
    private CountDownTimer countDownTimer;
    /**
     * Updated on every tick and set to zero on finish; start uses it as the duration of any timer
     * it has to build.
     */
    private long timeLeftMillis;
    private boolean isTimerRunning;
    private final TimerCallbacks callbacks;

    public interface TimerCallbacks {
        void onTimerStart();
        void onTimerTick(long millisUntilFinished);
        void onTimerFinish();
        void onTimerCancel(long millisUntilFinished);
    }

    public CountdownTimerUtil(long totalTimeMillis, long intervalMillis, TimerCallbacks callbacks) {
        this.totalTimeMillis = totalTimeMillis;
        this.intervalMillis = intervalMillis;
        this.callbacks = callbacks;
        this.timeLeftMillis = totalTimeMillis;
    }

    public CountdownTimerUtil(TimerCallbacks callbacks) {
        // One minute in total, ticking once per second.
        this(60000, 1000, callbacks);
    }

    public void start() {
        if (isTimerRunning) {
            return;
        }

        // After cancel the timer is null and is rebuilt from the time left. For example, a 60,000
        // ms countdown cancelled at a 42,000 ms tick resumes with 42,000 ms.
        if (countDownTimer == null) {
            createTimer(timeLeftMillis);
        }

        countDownTimer.start();
        isTimerRunning = true;
        if (callbacks != null) {
            callbacks.onTimerStart();
        }
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // start() then builds a timer for the time that is left
            countDownTimer = null;
        }
        isTimerRunning = false;
        if (callbacks != null) {
            callbacks.onTimerCancel(timeLeftMillis);
        }
    }

    public void reset() {
        cancel();
        timeLeftMillis = totalTimeMillis;
        createTimer(timeLeftMillis);
        // Reports the restored full time as a tick so listeners can show it before start is
        // called.
        if (callbacks != null) {
            callbacks.onTimerTick(timeLeftMillis);
        }
    }

    public void destroy() {
        cancel();
        countDownTimer = null;
    }

    private void createTimer(long durationMillis) {
        countDownTimer = new CountDownTimer(durationMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftMillis = millisUntilFinished;
                if (callbacks != null) {
                    callbacks.onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                isTimerRunning = false;
                timeLeftMillis = 0;
                if (callbacks != null) {
                    callbacks.onTimerFinish();
                }
            }
        };
    }
}
