// Stand-in for ExoPlayer 2.4's DataSource: opens a media URI (without reading it) to see whether it can be had.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Unlike ExoPlayer's, open takes a Uri rather than a DataSpec, and nothing is read.
 */
public interface DataSource {

    /** Throws when the URI cannot be had (for HTTP: the request fails or answers an error status). */
    void open(Uri uri) throws IOException;

    void close();

    interface Factory {
        DataSource createDataSource();
    }
}
