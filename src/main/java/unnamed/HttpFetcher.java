/*
 * Opens a GET request and hands back the reply body. openStream loops over the attempts and calls
 * get, which sets the timeouts, checks the status and either returns the connection's stream or
 * throws. Only an IOException leads to another attempt, and the last failure is rethrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. With retry, a failed request is tried again, up to three times in all, one
 * second apart.
 */
public class HttpFetcher {
    private static final int ATTEMPTS_WITH_RETRY = 3;

    /**
     * Returns the body of a successful reply; the caller closes it. A reply with an error status
     * counts as a failure.
     */
    public InputStream openStream(String url, boolean retry) throws IOException {
        int attempts = retry ? ATTEMPTS_WITH_RETRY : 1;
        IOException failure = null;
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                return get(url);
            } catch (IOException e) {
                failure = e;
            }
            // No wait follows the last attempt, so with retry the worst case is three failures and
            // two one-second pauses.
            if (attempt < attempts) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restoring the flag lets the caller see the interrupt; the loop stops and the
                    // failure of the attempt just made is thrown, so failure is never null here.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        throw failure;
    }

    private InputStream get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // The connection gets 15 seconds to connect and 30 seconds between reads; a timeout
        // surfaces as an IOException and so counts as a failed attempt.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        int code = connection.getResponseCode();
        // Any status outside 200 to 299, such as 404 or 503, becomes an IOException and is retried
        // like a network error.
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }
}
