/*
 * Tests the notification inbox. Pushes go straight to
 * MyFirebaseMessagingService.onMessageReceived, which stores them in the database and shows system
 * notifications, and NotificationActivity lists them. deliver builds each payload, row lays the
 * ListView out and returns a row's tappable container, and listed reads the adapter's messages in
 * display order. Tests then tap, long-press and delete rows. They check the unread count the
 * database reports and which screen opens.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evrozo.app.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iridiumgames.animaze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import unnamed.AnimeDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Host host = new Host();

    /** Delivers a data message as FCM does; null values are left out of the payload. */
    private void deliver(String action, String data, String title, String message, String time) throws Exception {
        // Keys and values are parallel arrays; a null value leaves its key out altogether, so
        // tests can send pushes with no ACTION or TITLE.
        Map<String, String> payload = new HashMap<>();
        String[] keys = {"ACTION", "DATA", "TITLE", "MESSAGE", "TIME"};
        String[] values = {action, data, title, message, time};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                payload.put(keys[i], values[i]);
            }
        }
        // A fresh service instance handles each message; host.step() afterwards lets the work it
        // posts run before the caller asserts.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(payload, null));
        host.step();
    }

    private View row(int position) throws Exception {
        host.settle(300, 100);
        ListView list = (ListView) host.find("notifications_list");
        // Measuring and laying the list out at 720 x 1280 makes it create its child views;
        // otherwise getChildAt returns null. Child positions are visible positions, which match
        // list positions while the tested rows are at the top.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The click target is the row's profile container view, not the row itself.
        return list.getChildAt(position).findViewById(R.id.news_feed_item_profile_container);
    }

    /** The messages the inbox lists, top to bottom. */
    private List<String> listed() {
        List<String> messages = new ArrayList<>();
        // Reads the adapter's own list, so after a refresh the order matches the screen.
        for (unnamed.NotificationItem item : ((NotificationActivity) host.current()).adapter.notifications) {
            messages.add(item.getMessage());
        }
        return messages;
    }

    @Test
    public void aPushIsStoredAndItsSystemNotificationOpensTheInbox() throws Exception {
        // No screen is opened here: the app is prepared and reset for the address, and the pushes
        // arrive with no activity running.
        Host.prepare();
        AnimeStart.reset("inbox.push@example.com");
        deliver("NEW_EPISODE", "moon-academy", "Moon Academy", "Episode 2 is out", "1700000000000");
        deliver("NEW_EPISODE", "sky-pirates", "Sky Pirates", "Episode 3 is out", "1700000000000");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // The manager's order is not relied on; the notification is picked by its title.
        Notification older = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Moon Academy") ? shown.get(0) : shown.get(1);
        // the older notification keeps its own message
        android.content.Intent tapped = shadowOf(older.contentIntent).getSavedIntent();
        assertEquals("moon-academy", tapped.getStringExtra("DATA"));

        // Launching the tapped intent as the system would leads to the inbox, where that push's
        // message is listed.
        host.launch(tapped);
        AnimeStart.until(host, NotificationActivity.class);
        assertTrue(host.texts().contains("Episode 2 is out"));
        // The row is located by the message's index, since two pushes are listed.
        row(listed().indexOf("Episode 2 is out")).performClick();
        assertEquals("moon-academy", AnimeStart.until(host, AnimeDetailActivity.class).getIntent().getStringExtra("ANIME_DETAIL"));
    }

    @Test
    public void aPageMessageWithoutATitleIsListedAndOpens() throws Exception {
        HomeActivity home = AnimeStart.home(host, "inbox.untitled@example.com");
        // TITLE is left out of this push, yet the row is still listed and opens the page given in
        // DATA.
        deliver("OPEN_WEBSITE", "http://docs.example/news.html", null, "Read the news", "1700000000000");
        shadowOf(home).clickMenuItem(R.id.menu_hotlist);
        AnimeStart.until(host, NotificationActivity.class);
        row(0).performClick();
        assertEquals("http://docs.example/news.html", AnimeStart.until(host, NotificationWebView.class).url);
    }

    @Test
    public void theInboxListsUnreadFirstOpensRemovesAndClears() throws Exception {
        HomeActivity home = AnimeStart.home(host, "inbox.rules@example.com");
        deliver("NEW_EPISODE", "sky-pirates", "Sky Pirates", "Episode 3 is out", "1700000000000");
        deliver("OPEN_WEBSITE", "http://docs.example/news.html", "News", "Read the news", "1700000000000");
        shadowOf(home).clickMenuItem(R.id.menu_hotlist);
        AnimeStart.until(host, NotificationActivity.class);
        // one that arrives while the inbox is open, with no action and a time that is no number
        deliver(null, "x", "Team", "Thanks for watching", "yesterday");
        // All three pushes arrive unread, including the one delivered while the inbox is open.
        assertEquals(3, AnimeDatabaseHelper.getInstance().getUnreadNotificationCount());
        ((NotificationActivity) host.current()).onRefresh();
        assertEquals(java.util.Arrays.asList("Thanks for watching", "Read the news", "Episode 3 is out"), listed());
        // At least one row shows a relative time; which row it is goes unchecked.
        assertTrue(host.texts().contains("less than a minute ago"));

        // Trace of the two taps. The first tap marks Thanks for watching as read; it has no
        // action, opens nothing and drops below the unread rows. Row 0 is now Read the news, so
        // the second tap opens its page, titled News.
        row(0).performClick();
        row(0).performClick();
        NotificationWebView page = AnimeStart.until(host, NotificationWebView.class);
        assertEquals("http://docs.example/news.html", page.url);
        assertEquals("News", page.getSupportActionBar().getTitle().toString());
        AnimeStart.back(host);
        // Unread rows come first, then read ones; only Episode 3 is out is still unread.
        assertEquals(java.util.Arrays.asList("Episode 3 is out", "Thanks for watching", "Read the news"), listed());
        assertEquals(1, AnimeDatabaseHelper.getInstance().getUnreadNotificationCount());

        // a finger held on the row: the delete dialog, and no tap under it
        host.hold(row(0));
        assertTrue(host.current() instanceof NotificationActivity);
        assertEquals(1, AnimeDatabaseHelper.getInstance().getUnreadNotificationCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes the held row, the unread Episode 3 is out, which brings the unread
        // count to 0.
        host.settle(300, 100);
        assertEquals(java.util.Arrays.asList("Thanks for watching", "Read the news"), listed());
        assertEquals(0, AnimeDatabaseHelper.getInstance().getUnreadNotificationCount());

        AnimeStart.click(host, "delete_all_notifications");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the clear-all dialog keeps both rows; confirming it the second time empties
        // the list.
        assertEquals(2, listed().size());
        AnimeStart.click(host, "delete_all_notifications");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(300, 100);
        assertTrue(listed().isEmpty());
    }
}
