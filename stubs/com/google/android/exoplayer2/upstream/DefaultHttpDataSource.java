// Stand-in for ExoPlayer 2.4's DefaultHttpDataSource: a GET of the URI with the given User-Agent, kept only for its status.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultHttpDataSource implements DataSource {

    private final String userAgent;
    private URLConnection connection;

    /** The callers pass null as the second argument (no content-type check). */
    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate) {
        this.userAgent = userAgent;
    }

    @Override
    public void open(Uri uri) throws IOException {
        connection = new URL(uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.connect();
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            // Only a status of 400 or above fails here, while ExoPlayer's class throws
            // InvalidResponseCodeException for any status outside 200 to 299.
            if (status >= 400) {
                throw new IOException("Response code " + status + " for " + uri);
            }
        }
    }

    @Override
    public void close() {
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        connection = null;
    }
}
