// Stand-in for ExoPlayer 2.4's DefaultTrackSelector: the stand-in player has no tracks to select.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector() {
    }
}
