// Stand-in for ExoPlayer 2.4's HlsMediaSource: an HLS stream at a playlist URI.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends MediaSource {

    /** The callers pass null for the event handler and listener. */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            Object eventListener) {
        // Only the playlist URI is ever opened, while ExoPlayer also fetches the stream's
        // segments.
        super(manifestUri, dataSourceFactory);
    }
}
