/*
 * Drives the profile screens through the UI against the test server and checks each on-screen
 * count against what the server answers. profileOf seeds a post by a new person and opens that
 * person's profile from its feed row. header reads counts from the profile list's first child.
 * followers and search ask the server directly, so tests wait on server state with host.until
 * before reading the UI. Each test sets the host field before menu, header or a swipe uses it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Host;

/** Jobs 4 and 5: another user's profile and the own profile tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {
    private Host host;
    /**
     * One text per test instance, used by profileOf and by the paging test; its nanoTime suffix
     * keeps row lookups to this test's posts.
     */
    private final String text = "Post " + System.nanoTime();

    /** Another person's post, then a tap on its author on the wall's home: their profile. */
    private JSONObject profileOf(String name, String user, String password) throws Exception {
        Wall.server();
        JSONObject person = Wall.person(name);
        Wall.post(person, text, null, null);
        host = Wall.home(user, password);
        Wall.waitRow(host, text).findViewById(R.id.news_feed_item_profile_container).performClick();
        // A quoted argument finds a view by its text, as Wall.tab does with titles. Both the name
        // and the post row must show before counts are read.
        host.until(() -> Wall.shown(host, "\"" + name + "\"") && Wall.row(host, text) != null);
        return person;
    }

    @Test
    public void anotherUsersProfileFollowsBlocksSharesAndGoesBack() throws Exception {
        JSONObject dan = profileOf("Dan Other", "alice", "alice-pass1");
        assertEquals("1", header(R.id.profile_posts_count));
        assertEquals("0", header(R.id.profile_followers_count));

        menu("follow_user");
        // Waits for the server's count first, then settles so the header has time to show it; the
        // tint is compared by value with a filter built from the same colour.
        host.until(() -> followers(dan) == 1);
        host.settle(500, 200);
        assertEquals("1", header(R.id.profile_followers_count));
        assertEquals(tint(R.color.dot_light_screen4), ProfileFragment.instance.followIcon.getColorFilter());
        menu("follow_user");
        host.until(() -> followers(dan) == 0);
        host.settle(500, 200);
        assertEquals("0", header(R.id.profile_followers_count));
        assertEquals(tint(R.color.colorPrimary), ProfileFragment.instance.followIcon.getColorFilter());

        // share_post is checked through the chooser's wrapped EXTRA_INTENT, whose text must carry
        // the name and the @USER handle.
        menu("share_post");
        assertTrue(((Intent) host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).contains("Dan Other using Animaze, Find using @" + dan.getString("USER")));
        menu("report_post");
        // report_post is judged by the signed-in user's search no longer returning the name, plus
        // the toast line in host.log.
        host.until(() -> search("Dan Other").length() == 0);
        host.settle(300, 100);
        assertTrue(host.log.contains("toast The user will be blocked once you restart the app"));

        host.find("profile_back_button").performClick();
        host.settle(500, 200);
        assertTrue(Wall.shown(host, "\"Write a post\""));
    }

    @Test
    public void ownProfileTabShowsCountsPostsFollowListsAndShares() throws Exception {
        Wall.server();
        JSONObject ivy = Wall.person("Ivy Fan");
        Wall.follow(ivy, "carol");
        Wall.follow(Wall.session("carol", "carol-pass1"), ivy.getString("USER"));
        host = Wall.home("carol", "carol-pass1");
        Wall.tab(host, "Profile");
        Wall.waitRow(host, "Greetings from Berlin");
        JSONObject me = Wall.mine(ServerConfig.getAccountUrl(), new JSONObject()).getJSONObject(ResponseKeys.DATA);
        assertEquals(me.getString("POSTS"), header(R.id.profile_posts_count));
        assertEquals(me.getString("FOLLOWING"), header(R.id.profile_following_count));
        assertEquals(me.getString("FOLLOWERS"), header(R.id.profile_followers_count));

        // Ivy both follows carol and is followed by her, so each list must hold @USER; the click
        // on host.top() closes the list before the next container.
        for (String list : new String[] {"following_count_container", "followers_count_container"}) {
            host.find(list).performClick();
            Wall.waitRow(host, "@" + ivy.getString("USER"));
            host.top().performClick();
        }
        host.find("profile_share_button").performClick();
        host.settle(300, 100);
        assertTrue(((Intent) host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).contains("Find me using @carol."));
    }

    @Test
    public void profilePostsLoadPageAfterPageAsThePersonScrolls() throws Exception {
        Wall.server();
        JSONObject eve = Wall.person("Eve Many");
        // With the header as row 0, these 25 posts fill the list at 26 rows.
        for (int i = 1; i <= 25; i++) {
            Wall.post(eve, text + " #" + i, null, null);
        }
        host = Wall.home("alice", "alice-pass1");
        Wall.waitRow(host, text + " #25").findViewById(R.id.news_feed_item_profile_container).performClick();
        ListView list = ProfileFragment.instance.newsFeedListView;
        // At most six rounds, each scrolling to the last row, dragging up to pull the next page
        // and waiting; it stops early once 26 rows are there.
        for (int swipe = 0; swipe < 6 && list.getCount() < 26; swipe++) {
            host.until(() -> list.getCount() > 1);
            list.setSelection(list.getCount() - 1);
            host.settle(500, 200);
            swipeUp(list);
            host.settle(1500, 500);
        }
        assertEquals(26, list.getCount());
        // A set of 25 distinct ids shows no page was appended twice.
        assertEquals(25, new java.util.HashSet<>(NewsFeedAdapter.postIds).size());
    }

    @Test
    public void aFollowFromAPostMenuShowsOnlyOnItsAuthorsProfile() throws Exception {
        JSONObject fay = profileOf("Fay Author", "bob", "bob-pass1");
        Wall.row(host, text).findViewById(R.id.post_options).performClick();
        host.find("follow_user").performClick();
        host.until(() -> followers(fay) == 1);
        host.settle(500, 200);
        assertEquals("1", header(R.id.profile_followers_count));

        host.find("profile_back_button").performClick();
        Wall.tab(host, "Profile");
        // Own counts are read before the unfollow from the feed menu, so the later check is
        // relative: followers stay, following drops by one, e.g. 3 becomes 2.
        String myFollowers = header(R.id.profile_followers_count);
        String myFollowing = header(R.id.profile_following_count);
        Wall.tab(host, "Feed");
        Wall.waitRow(host, text).findViewById(R.id.post_options).performClick();
        host.find("follow_user").performClick();
        host.until(() -> followers(fay) == 0);
        Wall.tab(host, "Profile");
        assertEquals(myFollowers, header(R.id.profile_followers_count));
        assertEquals(String.valueOf(Integer.parseInt(myFollowing) - 1), header(R.id.profile_following_count));
    }

    /**
     * Row 0 of the profile list is the header that holds the counts.
     */
    private String header(int id) {
        return ((TextView) ProfileFragment.instance.newsFeedListView.getChildAt(0).findViewById(id)).getText().toString();
    }

    private void menu(String item) throws Exception {
        host.find("profile_option_button").performClick();
        host.find(item).performClick();
        host.settle(300, 100);
    }

    /**
     * assertEquals compares this with followIcon's filter, so colour and SRC_IN mode must both
     * match.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(RuntimeEnvironment.getApplication().getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Asks the server with no session for the person's account by USER, independent of what the
     * app shows.
     */
    private static int followers(JSONObject person) throws Exception {
        return Wall.call(ServerConfig.getAccountUrl(), null, new JSONObject().put("USER", person.getString("USER")))
                .getJSONObject(ResponseKeys.DATA).getInt("FOLLOWERS");
    }

    /**
     * A search as the signed-in user; the report step waits for its FEED_RESULT to be empty.
     */
    private static org.json.JSONArray search(String name) throws Exception {
        return Wall.mine(ServerConfig.getSearchUrl(), new JSONObject().put("TEXT", name))
                .getJSONObject(ResponseKeys.RESULT).getJSONArray("FEED_RESULT");
    }

    /** A finger drags the list up by half its height. */
    private static void swipeUp(ListView list) {
        // All events share the down time t. Ten moves of 5% of the height each end 50% above the
        // start, e.g. on a 600-pixel list from y 480 to 180, where UP lands at t+120.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() * 0.05f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.5f, 0));
    }
}
