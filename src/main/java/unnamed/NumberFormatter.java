/*
 * A one-call wrapper, so every count on screen goes through the same AppUtils.formatCount call.
 */
package unnamed;

/**
 * Counts as shown on posts, profiles and comments, in the app's short form ("1K", "2M");
 * AppUtils.formatCount does the work.
 */
public class NumberFormatter {
    public static String format(long count) {
        return AppUtils.formatCount(count, "");
    }
}
