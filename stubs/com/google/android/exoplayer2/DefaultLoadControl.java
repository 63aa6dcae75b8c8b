// Stand-in for ExoPlayer 2.4's DefaultLoadControl: nothing is buffered here, so there is nothing to control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
