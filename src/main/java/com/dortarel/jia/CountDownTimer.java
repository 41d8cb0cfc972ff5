/*
 * start() creates a daemon Timer and a task whose progress grows by the interval each period,
 * capped at the total. The task reports onTick while below the total; on reaching it, it cancels
 * its own timer and reports onTimeout. stop() cancels the timer and reports onStop. Set the
 * handler before start().
 */
package com.dortarel.jia;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down total milliseconds on its own thread, ticking every interval, and times out at the
 * end unless stop() ends it first.
 */
class CountDownTimer {
    private final int mTotal;
    private final int mInterval;
    private Timer mTimer;
    private CountDownTimerEventHandler mEventHandler;

    interface CountDownTimerEventHandler {
        void onStart();
        void onStop();
        void onTimeout();
        void onTick(int countDownTotal, int countDownProgress);
    }

    CountDownTimer(int total, int interval) {
        mTotal = total;
        mInterval = interval;
    }

    void setEventHandler(CountDownTimerEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    synchronized void start() {
        final Timer timer = mTimer = new Timer("CountDownTimer", true);
        mEventHandler.onStart();
        timer.scheduleAtFixedRate(new TimerTask() {
            private int progress;

            @Override
            public void run() {
                // Example: with total 1000 and interval 300, ticks come at 300, 600 and 900; the
                // fourth run reaches 1000 and times out, 1200 ms after start.
                progress = Math.min(progress + mInterval, mTotal);
                if (progress < mTotal) {
                    mEventHandler.onTick(mTotal, progress);
                } else {
                    timer.cancel();
                    mEventHandler.onTimeout();
                }
            }
        }, mInterval, mInterval);
    }

    synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mEventHandler.onStop();
    }
}
