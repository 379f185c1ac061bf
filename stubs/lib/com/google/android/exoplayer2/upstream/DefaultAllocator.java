/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {

    /**
     * Ignores both arguments and allocates nothing, unlike ExoPlayer's.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
