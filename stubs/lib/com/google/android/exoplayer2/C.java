/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int LENGTH_UNSET = -1;

    private C() {
    }
}
