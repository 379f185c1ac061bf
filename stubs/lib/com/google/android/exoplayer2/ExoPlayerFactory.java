/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector,
                                                    LoadControl loadControl) {
        // Ignores trackSelector and loadControl, unlike ExoPlayer, which selects tracks and
        // buffers by them.
        return new SimpleExoPlayer(renderersFactory.context);
    }
}
