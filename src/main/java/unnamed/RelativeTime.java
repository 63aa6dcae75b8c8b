/*
 * Turns a millisecond timestamp into a localized "time ago" phrase from string resources, and into
 * an absolute date once it is more than seven days old.
 */
package unnamed;

import com.iridiumgames.animaze.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts a timestamp into a text relative to now.
 */
public class RelativeTime {

    public static final String formatRelativeTimeFromString(String time) {
        // A non-numeric string makes Long.parseLong throw NumberFormatException.
        return formatRelativeTime(Long.parseLong(time));
    }

    /**
     * Converts a timestamp in milliseconds into a text relative to now; older than a week gives a date.
     */
    public static String formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        // Both times are truncated to whole seconds before subtracting; a timestamp in the future
        // gives a negative gap and falls into the first branch.
        long postTime = (now / 1000) - (time / 1000);
        if (postTime <= 60) {
            return AppContext.getContext().getResources().getString(R.string.less_than_a_minute_ago);
        } else if ((postTime / 60) < 2) {
            return AppContext.getContext().getResources().getString(R.string.a_minute_ago);
        } else if ((postTime / 60) < 60) {
            return (postTime / 60) + " " + AppContext.getContext().getResources().getString(R.string.minutes_ago);
        } else if (((postTime / 60) / 60) < 2) {
            return AppContext.getContext().getResources().getString(R.string.an_hour_ago);
        } else if (((postTime / 60) / 60) <= 24) {
            return ((postTime / 60) / 60) + " " + AppContext.getContext().getResources().getString(R.string.hours_ago);
        } else if ((((postTime / 60) / 60) / 24) <= 1) {
            return AppContext.getContext().getResources().getString(R.string.yesterday);
        } else if ((((postTime / 60) / 60) / 24) <= 7) {
            return ((((postTime / 60) / 60) / 24)) + " " + AppContext.getContext().getResources().getString(R.string.days_ago);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            int yearTime = cal.get(Calendar.YEAR);

            cal.setTimeInMillis(now);
            int yearToday = cal.get(Calendar.YEAR);

            // The year is left out when the timestamp falls in the current calendar year; the "@"
            // placeholder is replaced with "at" after formatting.
            if (yearTime >= yearToday) {
                return new SimpleDateFormat("MMM dd @ hh:mm a").format(new Date(time)).replace("@", "at");
            } else {
                return new SimpleDateFormat("MMM dd, yyyy @ hh:mm a").format(new Date(time)).replace("@", "at");
            }
        }
    }
}
