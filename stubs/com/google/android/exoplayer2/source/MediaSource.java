// Stand-in for ExoPlayer 2.4's MediaSource: the media URI and the data sources it is read through.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * ExoPlayer's MediaSource is an interface with neither of these methods, but this player needs
 * both.
 */
public abstract class MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource createDataSource() {
        return dataSourceFactory.createDataSource();
    }
}
