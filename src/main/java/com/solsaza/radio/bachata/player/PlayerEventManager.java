/*
 * Sends every player, timer and metadata broadcast, with one method per event. Each method builds
 * an Intent from an IntentActions string plus any extras and hands it to a single send method tied
 * to the given Context. The extra keys set here must match the ones PlayerEventReceiver reads.
 */
package com.solsaza.radio.bachata.player;

import static com.solsaza.radio.bachata.player.IntentActions.META_LOADED;
import static com.solsaza.radio.bachata.player.IntentActions.SEND_AUDIO_ID;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_BUFFERING;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_ERROR;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_PAUSED;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_PLAYING;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_STOPPED;
import static com.solsaza.radio.bachata.player.IntentActions.STOP_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.TIMER_KILLED;
import static com.solsaza.radio.bachata.player.IntentActions.TIMER_UPDATE;

import android.content.Context;
import android.content.Intent;

import com.solsaza.radio.bachata.domain.StreamMeta;

/**
 * Holds and sends all UI-related updates or timer/ui state event related broadcasts
 */
public final class PlayerEventManager {
    private final Context context;

    public PlayerEventManager(Context context) {
        this.context = context;
    }

    private void send(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void playerStarted() {
        send(new Intent(STATE_PLAYING));
    }

    public void playerPaused() {
        send(new Intent(STATE_PAUSED));
    }

    public void playerError() {
        send(new Intent(STATE_ERROR));
    }

    public void playerBuffering() {
        send(new Intent(STATE_BUFFERING));
    }

    public void stopPlayer() {
        // STOP_PLAYER is a control action, so the receiver routes it to the service callback, not
        // the UI.
        send(new Intent(STOP_PLAYER));
    }

    public void sendAudioId(int audioSessionId) {
        Intent intent = new Intent(SEND_AUDIO_ID);
        intent.putExtra("sessionId", audioSessionId);
        send(intent);
    }

    public void playerStopped() {
        send(new Intent(STATE_STOPPED));
    }

    public void stopTimer() {
        // Announces TIMER_KILLED. This is a different action from STOP_TIMER, which asks the
        // service to stop its timer.
        send(new Intent(TIMER_KILLED));
    }

    public void updateTime(long millisRemaining) {
        Intent intent = new Intent(TIMER_UPDATE);
        // Integer division truncates: 61999 ms becomes 61 seconds, and anything under 1000 ms
        // becomes 0.
        intent.putExtra("time", millisRemaining / 1000);
        send(intent);
    }

    public void updateMeta(StreamMeta meta, String url) {
        // A null meta sends nothing.
        if(meta != null) {
            Intent intent = new Intent(META_LOADED);
            intent.putExtra("url", url);
            // The receiver reads this extra back with getSerializableExtra and casts it to
            // StreamMeta.
            intent.putExtra("meta", meta);
            send(intent);
        }
    }
}
