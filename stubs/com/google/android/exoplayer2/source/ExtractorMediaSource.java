// Stand-in for ExoPlayer 2.4's ExtractorMediaSource: a progressive media file at a URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends MediaSource {

    /** The callers pass null for the event handler and listener. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            Handler eventHandler, Object eventListener) {
        // The extractors factory is ignored, while ExoPlayer uses it to parse the file.
        super(uri, dataSourceFactory);
    }
}
