/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

/**
 * The stream could not be played; the cause says why.
 */
public class ExoPlaybackException extends Exception {

    /**
     * Keeps no error type, unlike ExoPlayer, which tells source, renderer and unexpected errors
     * apart.
     */
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
