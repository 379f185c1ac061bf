/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

/**
 * Buffering rules; the stand-in player buffers nothing ahead.
 */
public interface LoadControl {
}
