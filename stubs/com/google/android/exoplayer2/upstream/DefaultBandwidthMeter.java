// Stand-in for ExoPlayer 2.4's DefaultBandwidthMeter: no media is streamed here, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
