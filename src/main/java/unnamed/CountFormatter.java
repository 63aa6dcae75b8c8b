/*
 * Forwards both arguments unchanged and returns AppUtils.formatCount's text as it is.
 */
package unnamed;

/**
 * Short count text ("1.2K"); AppUtils.formatCount does the work.
 */
public class CountFormatter {

    public static String formatCount(long count, String countableName) {
        return AppUtils.formatCount(count, countableName);
    }
}
