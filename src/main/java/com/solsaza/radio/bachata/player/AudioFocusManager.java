/*
 * Requests music-stream audio focus as soon as it is built for a PlayerService and turns each
 * focus change into a PAUSE_PLAYER or START_PLAYER broadcast limited to the app's own package, so
 * pausing and resuming go through the broadcast receivers rather than direct calls. The focus held
 * from construction is released by abandon.
 */
package com.solsaza.radio.bachata.player;

import static com.solsaza.radio.bachata.player.IntentActions.PAUSE_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.START_PLAYER;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Controls phone interruptions
 */
class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final PlayerService playerService;
    private final AudioManager audioManager;
    /**
     * Set when a focus loss caused a pause, so a later focus gain still resumes playback even if
     * shouldPlay() now reports false.
     */
    private boolean pausedByUs;

    AudioFocusManager(PlayerService playerService) {
        this.playerService = playerService;
        audioManager = (AudioManager) playerService.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (playerService.shouldPlay() || pausedByUs) {
            // AudioManager's focus-loss constants (permanent, transient and can-duck) are negative
            // and gains are positive, so every kind of loss pauses, including one that would allow
            // ducking.
            if (focusChange <= 0) {
                pausedByUs = true;
                playerService.sendBroadcast(new Intent(PAUSE_PLAYER).setPackage(playerService.getPackageName()));
            } else {
                pausedByUs = false;
                playerService.sendBroadcast(new Intent(START_PLAYER).setPackage(playerService.getPackageName()));
            }
        }
    }

    public void abandon() {
        audioManager.abandonAudioFocus(this);
    }
}
