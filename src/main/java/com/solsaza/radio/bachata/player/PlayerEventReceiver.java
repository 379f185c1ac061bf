/*
 * Dispatches the app's player broadcasts to two optional callbacks. Control and timer requests go
 * to a ServiceCallback, player state and audio session changes go to a UiCallback, and loaded
 * metadata goes to both. A component passes the callback it implements and null for the other, so
 * one receiver class serves both the service and the UI. startListening must be called before any
 * broadcast can arrive, and stopListening should be called on the same Context when the owner is
 * done.
 */
package com.solsaza.radio.bachata.player;

import static com.solsaza.radio.bachata.player.IntentActions.META_LOADED;
import static com.solsaza.radio.bachata.player.IntentActions.PAUSE_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.SEND_AUDIO_ID;
import static com.solsaza.radio.bachata.player.IntentActions.START_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.START_TIMER;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_BUFFERING;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_ERROR;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_PAUSED;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_PLAYING;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_STOPPED;
import static com.solsaza.radio.bachata.player.IntentActions.STOP_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.STOP_TIMER;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solsaza.radio.bachata.domain.StreamMeta;

public class PlayerEventReceiver extends BroadcastReceiver {

    /**
     * Either callback may be null; each dispatch checks first, and actions meant for an absent
     * callback are dropped.
     */
    @Nullable
    private final UiCallback uiCallback;

    @Nullable
    private final ServiceCallback serviceCallback;

    public PlayerEventReceiver(@Nullable UiCallback uiCallback,
                               @Nullable ServiceCallback serviceCallback) {
        this.uiCallback = uiCallback;
        this.serviceCallback = serviceCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAction(intent.getAction(), intent);
    }

    private void handleAction(String action, Intent intent) {
        // An Intent without an action is ignored.
        if(action == null) {
            return;
        }
        switch (action) {
            case PAUSE_PLAYER:
                if (serviceCallback != null) {
                    serviceCallback.pausePlayer();
                }
                break;
            case START_PLAYER:
                if (serviceCallback != null) {
                    serviceCallback.startPlayer();
                }
                break;
            case STOP_PLAYER:
                if (serviceCallback != null) {
                    serviceCallback.stopPlayer();
                }
                break;
            case START_TIMER:
                if (serviceCallback != null) {
                    // A missing "time" extra arrives as -1, and the callback must handle that
                    // value.
                    serviceCallback.onStartTimer(intent.getIntExtra("time", -1));
                }
                break;
            case STOP_TIMER:
                if (serviceCallback != null) {
                    serviceCallback.onStopTimer();
                }
                break;
            case STATE_PLAYING:
                if (uiCallback != null) {
                    uiCallback.statePlaying();
                }
                break;
            case STATE_PAUSED:
                if (uiCallback != null) {
                    uiCallback.playerPaused();
                }
                break;
            case STATE_ERROR:
                if (uiCallback != null) {
                    uiCallback.playerError();
                }
                break;
            case STATE_BUFFERING:
                if (uiCallback != null) {
                    uiCallback.playerBuffering();
                }
                break;
            case STATE_STOPPED:
                if (uiCallback != null) {
                    uiCallback.playerStopped();
                }
                break;
            case SEND_AUDIO_ID:
                if (uiCallback != null) {
                    // -1 stands in when the "sessionId" extra is missing.
                    uiCallback.onAudioSessionId(intent.getIntExtra("sessionId", -1));
                }
                break;
            case META_LOADED:
                String url = intent.getStringExtra("url");
                StreamMeta streamMeta = (StreamMeta) intent.getSerializableExtra("meta");
                // Both extras must be present; otherwise neither callback is notified.
                if(url != null && streamMeta != null) {
                    // The UI is notified before the service.
                    if(uiCallback != null) {
                        uiCallback.metaUpdated(url, streamMeta);
                    }

                    if(serviceCallback != null) {
                        serviceCallback.metaUpdated(url, streamMeta);
                    }
                }
                break;
        }
    }

    /**
     * Only the twelve actions added here are delivered. An action that has a case in handleAction
     * but is not added here never reaches it.
     */
    public void startListening(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(START_PLAYER);
        filter.addAction(PAUSE_PLAYER);
        filter.addAction(STOP_PLAYER);
        filter.addAction(STATE_PLAYING);
        filter.addAction(STATE_PAUSED);
        filter.addAction(STATE_ERROR);
        filter.addAction(STATE_BUFFERING);
        filter.addAction(SEND_AUDIO_ID);
        filter.addAction(STATE_STOPPED);
        filter.addAction(START_TIMER);
        filter.addAction(STOP_TIMER);
        filter.addAction(META_LOADED);
        // On Android 13 (API 33) and later, the not-exported flag limits delivery to broadcasts
        // from this app; older releases use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void stopListening(Context context) {
        try {
            // unregisterReceiver throws for a receiver that is not registered, so swallowing the
            // exception makes repeated or early calls harmless.
            context.unregisterReceiver(this);
        } catch (Exception ignored) {

        }
    }

    /**
     * Implemented by the component that owns playback. With this registerReceiver overload, its
     * methods run on the main thread.
     */
    public interface ServiceCallback {
        void pausePlayer();
        void startPlayer();
        void stopPlayer();
        void onStartTimer(int time);
        void onStopTimer();
        void metaUpdated(String url, StreamMeta meta);
    }

    /**
     * Implemented by screens that show player state. metaUpdated always gets non-null arguments
     * because handleAction checks both first.
     */
    public interface UiCallback {
        void statePlaying();
        void playerPaused();
        void playerError();
        void playerBuffering();
        void playerStopped();
        void onAudioSessionId(int sessionId);
        void metaUpdated(@NonNull String url, @NonNull StreamMeta meta);
    }
}
