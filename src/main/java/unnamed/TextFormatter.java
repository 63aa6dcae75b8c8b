/*
 * Passes the timestamp and context straight to TimeAgo.timeAgo and returns its text unchanged.
 */
package unnamed;

import android.content.Context;

/**
 * Relative time text ("5 minutes ago"); TimeAgo does the work.
 */
public class TextFormatter {

    public static String timeAgo(long timeStamp, Context context) {
        return TimeAgo.timeAgo(timeStamp, context);
    }
}
