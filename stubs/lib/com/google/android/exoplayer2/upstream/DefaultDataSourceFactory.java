/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DefaultDataSourceFactory {
    private final DefaultHttpDataSourceFactory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, Object listener,
                                    DefaultHttpDataSourceFactory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    /**
     * Sends every URI to the HTTP factory, unlike ExoPlayer's, which also opens file, asset and
     * content URIs.
     */
    public InputStream open(Uri uri) throws IOException {
        return baseDataSourceFactory.open(uri);
    }
}
