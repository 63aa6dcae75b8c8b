/*
 * Follows social notifications from the server to the phone. setUp creates a fresh person, has
 * alice post and follow that person, and the tests then have the person like, comment, post or
 * follow so the app's poller picks each event up. received() reads what the poller stored in
 * WallLocalStore, the NotificationManager shadow shows what was alerted, and the Alerts tab lists,
 * opens and deletes the stored items. host.until polls a condition, and host.settle lets poll
 * cycles pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animaze.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import host.Host;

/** Job 8: social notifications, from the poller to the notifications tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {
    private Host host;
    private JSONObject eve;
    private String alicePost;
    private final String aliceText = "Alice asks " + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Wall.server();
        // nanoTime makes the name unique per run, so received() and the row texts match only this
        // person's notifications.
        eve = Wall.person("Eve " + System.nanoTime());
        JSONObject alice = Wall.session("alice", "alice-pass1");
        alicePost = Wall.post(alice, aliceText, null, null);
        // Alice follows the person, so the person's new post reaches her as "shared a new post".
        Wall.follow(alice, eve.getString("USER"));
    }

    @Test
    public void thePollerStoresEveryTypeAndTheTabListsAndOpensThem() throws Exception {
        // The home screen opens before the events happen, so every notification must come through
        // polling.
        host = Wall.home("alice", "alice-pass1");
        Wall.post(eve, "Eve's news", null, null);
        Wall.follow(eve, "alice");
        comment();
        // A LIKES increase by the person on alice's post produces "liked your post".
        Wall.call(ServerConfig.getIncreaseCountUrl(), eve, new JSONObject().put("ACTION", "LIKES").put("POST_ID", alicePost));
        ShadowNotificationManager system = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // All four types must be stored and a system notification posted before the test goes on.
        host.until(() -> received(" liked your post") && received(" commented on your post")
                && received(" started following you") && received(" shared a new post") && system.getNotification(0) != null);
        // The notification's content intent is a pending intent, and its saved intent must open
        // HomeActivity.
        Intent opens = shadowOf(system.getNotification(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        // the next polls bring nothing new, and alert nothing
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll emptied the shadow, so a count above 0 here could only come from later polls
        // repeating old items. The 6000 ms settle spans further poll cycles.
        host.settle(6000, 6000);
        assertEquals(0, system.size());

        // the tab shows all four types (a type without its own row used to stop the list)
        Wall.tab(host, "Alerts");
        Wall.waitRow(host, eve.getString("NAME") + " liked your post");
        Wall.waitRow(host, eve.getString("NAME") + " shared a new post");
        View commented = Wall.waitRow(host, eve.getString("NAME") + " commented on your post");
        // A row not yet opened has the unread color. After the post is opened and the user goes
        // back, the same row turns white.
        assertEquals(color(R.color.unread), ((ColorDrawable) commented.getBackground()).getColor());
        commented.findViewById(R.id.news_feed_item_profile_container).performClick();
        // Tapping the profile container must open PostDetailFragment showing the post text in
        // quotes.
        host.until(() -> HomeActivity.instance.currentFragment instanceof PostDetailFragment
                && Wall.shown(host, "\"" + aliceText + "\""));
        host.current().onBackPressed();
        Wall.waitRow(host, eve.getString("NAME") + " commented on your post");
        assertEquals(color(R.color.white), ((ColorDrawable) Wall.row(host, eve.getString("NAME")
                + " commented on your post").getBackground()).getColor());
    }

    @Test
    public void notificationsAreDeletedOneByOneOrAllAndPullingRefreshes() throws Exception {
        host = Wall.home("alice", "alice-pass1");
        Wall.call(ServerConfig.getIncreaseCountUrl(), eve, new JSONObject().put("ACTION", "LIKES").put("POST_ID", alicePost));
        host.until(() -> received(" liked your post"));
        Wall.tab(host, "Alerts");
        // bottom_wrapper deletes a single notification, removing both its row and the stored item.
        Wall.waitRow(host, eve.getString("NAME") + " liked your post").findViewById(R.id.bottom_wrapper).performClick();
        host.settle(300, 100);
        assertFalse(Wall.row(host, eve.getString("NAME") + " liked your post") != null || received(" liked your post"));

        comment();
        host.until(() -> received(" commented on your post"));
        // what the pull on the list calls
        HomeActivity.notificationFragment.onRefresh();
        Wall.waitRow(host, eve.getString("NAME") + " commented on your post");
        // a finger held on the row asks to delete it, and opens nothing
        host.hold(Wall.row(host, eve.getString("NAME") + " commented on your post").findViewById(R.id.news_feed_item_profile_container));
        // A long press must open neither the post nor the "Not available" toast; it opens a
        // confirm dialog instead.
        assertFalse(HomeActivity.instance.currentFragment instanceof PostDetailFragment || host.log.contains("toast Not available"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(300, 100);
        assertFalse(received(" commented on your post"));
        host.find("delete_all_notifications").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(300, 100);
        // Delete all must empty both the list and the local store.
        assertEquals(0, ((ListView) host.find("notifications_list")).getCount());
        assertEquals(0, WallLocalStore.getInstance().getItems().size());
    }

    private void comment() throws Exception {
        Wall.call(ServerConfig.getCommentsServiceUrl(), eve, new JSONObject().put("ACTION", "POST").put("PARENT_ID", alicePost)
                .put("COMMENTS_TEXT", "Count me in").put("LOCATION", new JSONArray().put("-41.29,174.78,NZ")));
    }

    /** Whether this phone stores Eve's notification ending so. */
    private boolean received(String end) throws Exception {
        for (WallNotification notification : WallLocalStore.getInstance().getItems()) {
            // Compares the whole text, name plus ending, so notifications from other people never
            // match.
            if (notification.getText().equals(eve.getString("NAME") + end)) {
                return true;
            }
        }
        return false;
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

}
