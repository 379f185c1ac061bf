/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream.cache;

public class LeastRecentlyUsedCacheEvictor {

    /**
     * Ignores maxBytes and evicts nothing, unlike ExoPlayer's.
     */
    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    }
}
