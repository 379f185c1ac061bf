/*
 * Checks that a transient audio focus loss pauses playback and a later gain resumes it, by calling
 * the focus listener the service registered.
 */
package com.solsaza.radio.bachata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;

public class AudioFocusTest extends AppTestCase {

    @Test
    public void focusLossPausesAndLaterGainResumes() throws Exception {
        playStation();
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The shadow keeps the last focus request, which is the service's own, so its listener is
        // the service's.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitForPlaying(false);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForPlaying(true);
    }
}
