// Stand-in for ExoPlayer 2.4's TrackSelectionArray: named by the listener; the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
