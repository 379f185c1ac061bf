/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {

    /**
     * Ignores every argument, unlike ExoPlayer, which buffers by these sizes and times.
     */
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
                              int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
    }
}
