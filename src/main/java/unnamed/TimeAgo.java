/*
 * Turns a millisecond timestamp into a relative phrase from string resources, such as minutes,
 * hours or days ago, and falls back to a formatted date for anything older than a week.
 */
package unnamed;

import android.content.Context;

import com.iridiumgames.animaze.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeAgo {

    public static String timeAgo(long timeStamp, Context c) {
        String converted = "";
        long timeNow = System.currentTimeMillis();

        // Both times are cut to whole seconds before subtracting; a future timestamp gives a
        // negative difference and reads as less than a minute ago.
        final long diff = timeNow/1000 - timeStamp/1000;
        if (diff <= 60) {
            converted = c.getResources().getString(R.string.less_than_a_minute_ago);
        }  else if((diff / 60) < 2) {
            converted = c.getResources().getString(R.string.a_minute_ago);
        } else if ((diff / 60) < 60) {
            converted = String.valueOf(diff/60)+" "+c.getResources().getString(R.string.minutes_ago);
        }
        else if((diff/3600) < 2){
            converted = c.getResources().getString(R.string.an_hour_ago);
        }
        else if ((diff/3600) <= 24) {
            converted = String.valueOf(diff/3600)+" "+c.getResources().getString(R.string.hours_ago);
        }
        else if ((diff/(3600*24)) <= 1){
            converted = c.getResources().getString(R.string.yesterday);
        }
        else if ((diff/(3600*24)) <= 7) {
            converted = String.valueOf(diff/(3600*24))+" "+c.getResources().getString(R.string.days_ago);
        }
        else
        {

            Calendar postDate = Calendar.getInstance();
            postDate.setTimeInMillis(timeStamp);
            int postYear = postDate.get(Calendar.YEAR);

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(timeNow);
            int year = now.get(Calendar.YEAR);

            if( postYear == year) {
                // "@" is not a pattern letter, so it passes through and is then replaced by "at";
                // hh gives a 12-hour clock in the default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd @ hh:mm a");
                Date netDate = (new Date(timeStamp));
                converted = formatter.format(netDate).replace("@",
                        "at");

            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy @ hh:mm a");
                Date netDate = (new Date(timeStamp));
                converted = formatter.format(netDate).replace("@",
                        "at");
            }

        }
        return converted;
    }

    public static final String timeAgoFromString(String time, Context c) {

        // A non-numeric string throws NumberFormatException.
        return timeAgo(Long.parseLong(time), c);
    }
}
