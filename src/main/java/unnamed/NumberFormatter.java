package unnamed;

/**
 * Counts as shown on posts, profiles and comments.
 */
public class NumberFormatter {
    /** Short forms that cut, not round: 999 "999", 1999 "1K", 2500000 "2M", 3000000000 "3B". */
    public static String format(long count) {
        String[] suffixes = {"", "K", "M", "B"};
        int step = 0;
        while (step < suffixes.length - 1 && Math.abs(count) >= 1000) {
            count /= 1000;
            step++;
        }
        return count + suffixes[step];
    }
}
