// Stand-in for ExoPlayer 2.4's DefaultDataSourceFactory: makes HTTP data sources with the given User-Agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        // Always a DefaultHttpDataSource, while ExoPlayer's factory also handles asset and content
        // URIs.
        return new DefaultHttpDataSource(userAgent, null);
    }
}
