// Stand-in for ExoPlayer 2.4's TrackGroupArray: named by the listener; the stand-in player reads no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
