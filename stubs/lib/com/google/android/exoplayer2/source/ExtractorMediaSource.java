/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream at a URI, opened through its data source factory.
 */
public class ExtractorMediaSource {
    private final CacheDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(CacheDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * Hands out the raw stream, unlike ExoPlayer's source, which extracts samples from it for the
     * renderers.
     */
    public InputStream open() throws IOException {
        return dataSourceFactory.open(uri);
    }

    public static class Factory {
        private final CacheDataSourceFactory dataSourceFactory;

        public Factory(CacheDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
