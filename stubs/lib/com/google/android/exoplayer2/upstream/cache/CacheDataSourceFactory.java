/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

public class CacheDataSourceFactory {
    private final DefaultDataSourceFactory upstreamFactory;

    /**
     * Ignores cache and reads straight from upstream, unlike ExoPlayer's, which serves from the
     * cache and fills it.
     */
    public CacheDataSourceFactory(Cache cache, DefaultDataSourceFactory upstreamFactory) {
        this.upstreamFactory = upstreamFactory;
    }

    public InputStream open(Uri uri) throws IOException {
        return upstreamFactory.open(uri);
    }
}
