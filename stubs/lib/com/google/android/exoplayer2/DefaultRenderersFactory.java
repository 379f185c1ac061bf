/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Holds the context that the player takes its audio session id from.
 */
public class DefaultRenderersFactory {
    final Context context;

    /**
     * Builds no renderers, unlike ExoPlayer's factory, which creates the player's audio and video
     * renderers.
     */
    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
