/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls. A player is a
 * renderer, so this one renders nothing: prepare opens the media source's stream on a thread of
 * its own and reports STATE_BUFFERING, then STATE_READY once the stream gives bytes, or
 * onPlayerError and STATE_IDLE when it can't be read. It reads on until stopped or the stream
 * ends. The audio debug listeners get an audio session id when audio starts (ready with
 * playWhenReady). Listeners are called on the main thread, never during the call that caused
 * the event, and not at all after release.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements neither ExoPlayer nor Player, unlike ExoPlayer's class, and offers only the calls
 * below.
 */
public class SimpleExoPlayer {
    private final Context context;
    /**
     * Events always go to the main looper, whereas ExoPlayer calls back on the looper of the
     * thread that built the player.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AudioRendererEventListener> audioDebugListeners = new CopyOnWriteArrayList<>();
    /**
     * The source being played; null once stopped, which ends its reading thread.
     */
    private volatile ExtractorMediaSource source;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private int audioSessionId;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void removeAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.remove(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        source = mediaSource;
        setPlaybackState(Player.STATE_BUFFERING);
        new Thread(() -> read(mediaSource)).start();
    }

    private void read(ExtractorMediaSource mediaSource) {
        try (InputStream stream = mediaSource.open()) {
            byte[] buffer = new byte[8192];
            if (stream.read(buffer) == -1) {
                throw new EOFException("The stream is empty");
            }
            // Ready as soon as the first read gives bytes, whereas ExoPlayer waits until its load
            // control says enough media is buffered.
            postIfCurrent(mediaSource, () -> setPlaybackState(Player.STATE_READY));
            while (source == mediaSource && stream.read(buffer) != -1) {
                // The bytes stand for audio that this stand-in does not decode.
            }
            postIfCurrent(mediaSource, () -> setPlaybackState(Player.STATE_ENDED));
        } catch (IOException e) {
            postIfCurrent(mediaSource, () -> {
                source = null;
                ExoPlaybackException error = new ExoPlaybackException(e);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                setPlaybackState(Player.STATE_IDLE);
            });
        }
    }

    private void postIfCurrent(ExtractorMediaSource mediaSource, Runnable runnable) {
        mainHandler.post(() -> {
            if (source == mediaSource) runnable.run();
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        source = null;
        if (playbackState != Player.STATE_IDLE) {
            setPlaybackState(Player.STATE_IDLE);
        }
    }

    public void release() {
        stop();
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        audioDebugListeners.clear();
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        boolean playWhenReady = this.playWhenReady;
        int playbackState = this.playbackState;
        mainHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
        if (playWhenReady && playbackState == Player.STATE_READY && audioSessionId == 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int sessionId = audioManager.generateAudioSessionId();
            audioSessionId = sessionId;
            mainHandler.post(() -> {
                for (AudioRendererEventListener listener : audioDebugListeners) {
                    listener.onAudioSessionId(sessionId);
                }
            });
        }
    }
}
