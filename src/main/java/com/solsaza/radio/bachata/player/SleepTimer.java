/*
 * Shares one countdown across the process and sends each registered Callback a tick every second
 * and a finish event. startTimer keeps at most one CountDownTimer alive by cancelling the one
 * before it.
 */
package com.solsaza.radio.bachata.player;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private static SleepTimer instance;
    private final List<Callback> callbacks;
    private CountDownTimer timerTask;

    private SleepTimer() {
        this.callbacks = new ArrayList<>();
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    /**
     * The list does not check for duplicates, so a listener added twice gets every event twice.
     */
    public void addListener(Callback listener) {
        callbacks.add(listener);
    }

    public void removeListener(Callback listener) {
        callbacks.remove(listener);
    }

    /**
     * Converts seconds to milliseconds and ticks every 1000 ms; for example 600 gives a 600000 ms
     * countdown. A running countdown is cancelled first.
     */
    public void startTimer(int seconds) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (Callback callback : callbacks) {
                    if (callback != null) callback.onUpdate(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                for (Callback callback : callbacks) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
                // Cleared after the finish callbacks, so isRunning reports false once the
                // countdown completes on its own.
                timerTask = null;
            }
        };
        timerTask.start();
    }

    public boolean isRunning() {
        return timerTask != null;
    }

    /**
     * Cancels the countdown; isRunning reports false afterwards.
     */
    public void stop() {
        if (timerTask == null) return;
        timerTask.cancel();
        timerTask = null;
    }

    public interface Callback {
        void onUpdate(long millisUntilFinished);

        void onFinish();
    }
}
