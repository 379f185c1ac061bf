/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.decoder;

/**
 * Counts nothing, unlike ExoPlayer's, which counts decoded, rendered and dropped buffers.
 */
public class DecoderCounters {
}
