/*
 * Checks the post options menu as seen by another account (dave) on a fresh author's post. setUp
 * opens the menu, and the tests either report the post or toggle following. reports() keeps only
 * the REPORT calls the backend recorded for this post, and followers() reads the author's
 * FOLLOWERS count through the account service.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animaze.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** Job 6: report a post, and follow or unfollow its author, from the post's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostMenuTest {
    private Host host;
    private JSONObject author;
    private String id;
    private final String text = "Post " + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Wall.server();
        author = Wall.person("Gus Author");
        id = Wall.post(author, text, null, null);
        host = Wall.home("dave", "dave-pass1");
        // Every test starts with the menu already open.
        Wall.waitRow(host, text).findViewById(R.id.post_options).performClick();
    }

    @Test
    public void reportSendsTheCheckedCategoryAndTheNote() throws Exception {
        host.find("report_post").performClick();
        host.find("\"Abuse\"").performClick();
        ((TextView) host.find("report_text")).setText("  rude words \n");
        host.find("report_button").performClick();
        host.until(() -> reports().length() == 1);
        assertEquals(1, reports().getJSONObject(0).getInt("REPORT_TYPE"));
        assertEquals("Abuse: rude words", reports().getJSONObject(0).getString("TEXT"));
        host.settle(300, 100);
        assertTrue(host.log.contains("toast Reported successfully!!"));
    }

    @Test
    public void aReportWithoutCategoryIsRefused() throws Exception {
        host.find("report_post").performClick();
        host.find("report_button").performClick();
        // Without a category nothing is sent: the toast asks for one and the popup stays open.
        host.settle(1000, 500);
        assertTrue(host.log.contains("toast Please choose a category"));
        assertTrue(HomeActivity.popupWindow.isShowing());
        assertEquals(0, reports().length());
    }

    @Test
    public void followAndUnfollowTheAuthor() throws Exception {
        assertEquals("Follow user", ((TextView) host.find("follow_user_text")).getText().toString());
        host.find("follow_user").performClick();
        host.until(() -> followers() == 1);
        // Reopening the menu reads the label afresh, which must now say "Unfollow user".
        Wall.row(host, text).findViewById(R.id.post_options).performClick();
        assertEquals("Unfollow user", ((TextView) host.find("follow_user_text")).getText().toString());
        host.find("follow_user").performClick();
        host.until(() -> followers() == 0);
    }

    private JSONArray reports() throws Exception {
        JSONArray mine = new JSONArray();
        // The backend records reports from every post, hence the POST_ID filter.
        JSONArray all = Wall.backend.recorded("REPORT");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("POST_ID").equals(id)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private int followers() throws Exception {
        return Wall.call(ServerConfig.getAccountUrl(), null, new JSONObject().put("USER", author.getString("USER")))
                .getJSONObject(ResponseKeys.DATA).getInt("FOLLOWERS");
    }
}
