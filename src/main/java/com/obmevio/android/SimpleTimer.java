/*
 * Posts one Runnable on the main looper once a second while running. start schedules the first
 * tick, and each tick increments seconds and reports it to the tick listener. Ticks repost
 * themselves until seconds reach finishSeconds; then the count resets to 0 and the end listener
 * runs. stop only removes pending ticks and keeps the count, so a later start resumes from it.
 */
package com.obmevio.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds on the main thread while started; calls OnEndListener once the finish seconds are reached.
 */
public class SimpleTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long finishSeconds;
    private long seconds;
    private boolean running;
    private OnEndListener onEndListener;
    private OnTickListener onTickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (onTickListener != null)
                onTickListener.onTick(seconds);
            // With finishSeconds 3 the ticks report 1, 2 and 3 and the end comes on the third; a
            // finishSeconds of 0 or less still ends on the first tick.
            if (seconds < finishSeconds) {
                handler.postDelayed(this, 1000);
                return;
            }
            running = false;
            seconds = 0;
            if (onEndListener != null)
                onEndListener.onEnd();
        }
    };

    public SimpleTimer(long finishSeconds) {
        this.finishSeconds = finishSeconds;
    }

    public void start() {
        // Guards against posting a second tick chain, which would make seconds advance twice per
        // second.
        if (running)
            return;
        running = true;
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Read at each tick, so a change applies from the next tick; a value at or below the current
     * count ends the timer then.
     */
    public void setFinishSeconds(long finishSeconds) {
        this.finishSeconds = finishSeconds;
    }

    public void setOnEndListener(OnEndListener listener) {
        onEndListener = listener;
    }

    public void setOnTickListener(OnTickListener listener) {
        onTickListener = listener;
    }

    public interface OnEndListener {
        void onEnd();
    }

    public interface OnTickListener {
        void onTick(long seconds);
    }
}
