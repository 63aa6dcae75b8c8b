// Stand-in for ExoPlayer 2.4's ExoPlaybackException: why a prepared source cannot be played.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /**
     * Carries only the cause, while ExoPlayer's exception also records a type, such as TYPE_SOURCE
     * for a load error.
     */
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
