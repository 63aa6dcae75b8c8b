// Stand-in for ExoPlayer 2.4's PlaybackParameters: named by the listener; the stand-in plays at normal speed and never changes them.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
