/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Caches nothing: a live stream is read once.
 */
public class SimpleCache implements Cache {

    /**
     * Ignores both arguments and writes no files, unlike ExoPlayer's, which stores spans under
     * cacheDir.
     */
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    }

    @Override
    public void release() {
    }
}
