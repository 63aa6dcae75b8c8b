// Stand-in for ExoPlayer 2.4's Timeline: the one window of the prepared media, with its duration once known.
package com.google.android.exoplayer2;

import android.net.Uri;

/**
 * Exposes no windows or periods, unlike ExoPlayer's Timeline.
 */
public final class Timeline {

    private final Uri uri;
    private final long durationMs;

    Timeline(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "Timeline[" + uri + ", " + (durationMs > 0 ? durationMs + " ms" : "duration unknown") + "]";
    }
}
