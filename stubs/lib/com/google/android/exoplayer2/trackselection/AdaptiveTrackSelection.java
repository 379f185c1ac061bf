/*
 * Stand-in for ExoPlayer 2, which is not served at the API PlayerService calls (see SimpleExoPlayer).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory implements TrackSelection.Factory {

        /**
         * Ignores bandwidthMeter, which ExoPlayer's factory uses to adapt the track.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
