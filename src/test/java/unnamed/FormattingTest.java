/*
 * Checks AppUtils count and duration formatting and RelativeTime's wording against fixed inputs.
 * Only the relative-time test sets a current activity through AppContext, and it does so before
 * formatting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** Counts, durations and relative times as the rows show them. */
@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    @Test
    public void countsTruncateToTheirUnitAndTakeTheName() {
        assertEquals("999", AppUtils.formatCount(999, ""));
        // 1999 truncates to 1K instead of rounding to 2K, and a non-empty name follows after a
        // space. In the same way 2500000 gives 2M and 3900000000 gives 3B.
        assertEquals("1K Views", AppUtils.formatCount(1999, "Views"));
        assertEquals("2M", AppUtils.formatCount(2500000, ""));
        assertEquals("3B", AppUtils.formatCount(3900000000L, ""));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        // 65000 ms is 1 min 5 s, giving "01:05". 3601000 ms is 1 h 0 min 1 s, so an hours field is
        // added.
        assertEquals("01:05", AppUtils.formatDuration(65000));
        assertEquals("01:00:01", AppUtils.formatDuration(3601000));
    }

    @Test
    public void relativeTimesFallIntoTheirBuckets() {
        AppContext.setCurrentActivity(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // Offsets are taken from the real clock, and each one falls well inside its bucket, so a
        // slow run still gives the same wording.
        long now = System.currentTimeMillis();
        assertEquals("less than a minute ago", RelativeTime.formatRelativeTime(now - 30000));
        assertEquals("a minute ago", RelativeTime.formatRelativeTime(now - 90000));
        assertEquals("5 minutes ago", RelativeTime.formatRelativeTime(now - 5 * 60000));
        // The String variant takes epoch milliseconds as text.
        assertEquals("3 hours ago", RelativeTime.formatRelativeTimeFromString(String.valueOf(now - 3 * 3600000)));
        assertEquals("yesterday", RelativeTime.formatRelativeTime(now - 25 * 3600000L));
        assertEquals("4 days ago", RelativeTime.formatRelativeTime(now - 4 * 24 * 3600000L));
    }
}
