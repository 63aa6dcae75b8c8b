/*
 * Reaches the episode player the way a user does. open launches MainActivity, waits for
 * HomeActivity, opens AnimeDetailActivity and waits for the episode's row; tap clicks that row and
 * keeps the resulting EpisodePlayerActivity in player. Checks read the player's static exoPlayer,
 * views looked up by resource name, and the backend through get, details, episode and errors.
 * Backend changes are polled with host.until because reports are sent in the background. setUp
 * resets process-wide statics (cast session, ad fill switches, recorded downloads), and tearDown
 * settles so replies still in flight finish inside the same test.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evrozo.app.MainActivity;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.iridiumgames.animaze.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import backend.BackendServer;
import host.Host;
import unnamed.ActiveDeviceState;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.JsonRequestEncoder;

/**
 * The episode player, reached as the app reaches it: the start-up screen loads the
 * config, the account status and the catalogue, the detail screen loads the anime's episodes, and
 * a tap in its Episodes tab opens the player. Streams, reports and counts are the backend's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EpisodePlayerActivityTest {

    /**
     * Static, so it keeps counting across the fresh instance JUnit makes for each test.
     */
    private static int viewers;
    private final Host host = new Host();
    private BackendServer backend;
    private String email;
    /**
     * Set by tap once the player is on top.
     */
    private EpisodePlayerActivity player;

    @Before
    public void setUp() throws Exception {
        backend = Host.prepare();
        // Streams play unless a test turns them off, as the playback-error test does.
        backend.setStreamsDown(false);
        AppState.debugMode = true;
        // Counter plus nanoTime makes each email distinct. errors() relies on this to ignore
        // reports left by other tests.
        email = "viewer" + (++viewers) + "-" + System.nanoTime() + "@example.com";
        AppState.userEmail = email;
        // Autoplay starts on. One test switches it off through the player's switch.
        AppState.autoplay = true;
        ActiveDeviceState.instance = null;
        // the database helper is made again for this test's home screen, as in a new process
        AnimeDatabaseHelper.instance = null;
        // Ends any session an earlier cast test connected, so this test plays on the local player
        // unless it connects one itself.
        CastContext.getSharedInstance(app()).getSessionManager().endCurrentSession(true);
        HomeActivity.castSession = null;
        // Both ad networks fill by default. The ad tests set one or the other to false before
        // playing.
        MobileAds.standInFill = true;
        AdSettings.standInFill = true;
        // Clears recorded download requests so request counts start at zero.
        ShadowDownloadManager.reset();
    }

    /** The reports still on their way land in this test's app, not in the next one's. */
    @After
    public void tearDown() throws Exception {
        // Gives pending reports time to finish before the next test prepares its backend.
        host.settle(2000, 500);
    }

    @Test
    public void playsTheEpisodeFromTheServersLinksAtTheSavedSecondsAndMarksWatchedOnes() throws Exception {
        // Opens without tapping, so the progress below is saved before the player reads it.
        open("sky-pirates", "Episode 1", false);
        // watched before on this phone
        AnimeDatabaseHelper.getInstance().saveWatchProgress("sky-pirates", "episode-1", 95, false);
        AnimeDatabaseHelper.getInstance().saveWatchProgress("sky-pirates", "episode-3", 30, false);
        tap("\"Episode 1\"");
        host.until("playing", () -> playing("/sky-pirates/episode-1/360p.mp4"));

        // The 95 s saved above is 95000 ms, and playback must start there or later.
        assertTrue(EpisodePlayerActivity.exoPlayer.getCurrentPosition() >= 95000);
        assertEquals("NAMI SERVER", text(R.id.server_name));
        // Row 1 (episode 2, nothing saved) keeps colorPrimaryDark, while row 2 (episode 3, 30 s
        // saved) shows the watched colour.
        assertEquals(color(R.color.colorPrimaryDark), rowColor(1));
        assertEquals(color(R.color.watched), rowColor(2));
    }

    @Test
    public void choosesZoroFromTheServerPickerAndAQualityFromThePopup() throws Exception {
        play("sky-pirates", "Episode 1");
        click(R.id.action_quality_selector);
        click("\"720p\"");
        // Choosing 720p switches the same episode to its .m3u8 stream.
        host.until("720p", () -> playing("/sky-pirates/episode-1/720p.m3u8"));

        click(R.id.select_server);
        // The dialog's item position is the Server enum's ordinal, so the picker lists servers in
        // enum order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(EpisodePlayerActivity.Server.ZORO.ordinal());
        host.until("zoro", () -> playing("/sky-pirates/episode-1/480p.mp4"));
        assertEquals("ZORO SERVER", text(R.id.server_name));
    }

    @Test
    public void aServerWithoutLinksForTheEpisodeFallsBackToNami() throws Exception {
        // For this episode, ZORO and LUFFY have no links.
        play("moon-academy", "Episode 2");
        for (EpisodePlayerActivity.Server server : new EpisodePlayerActivity.Server[]{
                EpisodePlayerActivity.Server.ZORO, EpisodePlayerActivity.Server.LUFFY}) {
            click(R.id.select_server);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(server.ordinal());
            // Waits until the chosen server is current and its episodes are fetched. Otherwise the
            // NAMI check below could match the stream still playing from before the switch.
            host.until(server + " fetched", () -> player.currentServer == server && player.episodesLoaded);
            host.until(server + " on nami", () -> playing("/moon-academy/episode-2/360p.mp4"));
            assertEquals("NAMI SERVER", text(R.id.server_name));
        }
    }

    @Test
    public void skipsFullScreensAndGoesToTheNextEpisodeWhichAutoplaysTheOneAfterAtItsEnd() throws Exception {
        play("sky-pirates", "Episode 1");
        long before = EpisodePlayerActivity.exoPlayer.getCurrentPosition();
        click(R.id.exo_action_forward_seconds);
        // Forward moves at least 5000 ms. Rewind must then land below that mark again.
        assertTrue(EpisodePlayerActivity.exoPlayer.getCurrentPosition() >= before + 5000);
        click(R.id.exo_action_rewind_seconds);
        assertTrue(EpisodePlayerActivity.exoPlayer.getCurrentPosition() < before + 5000);

        // Full screen hides the episode list. Back restores it instead of closing the player.
        click(R.id.episode_player_full_screen_button);
        assertEquals(View.GONE, player.episodeRecyclerView.getVisibility());
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.episodeRecyclerView.getVisibility());

        click(R.id.exo_action_load_next_episode);
        host.until("episode 2", () -> playing("/sky-pirates/episode-2/360p.mp4"));
        click(R.id.exo_action_load_prev_episode);
        host.until("episode 1", () -> playing("/sky-pirates/episode-1/360p.mp4"));
        click(R.id.exo_action_load_next_episode);
        host.until("episode 2 again", () -> playing("/sky-pirates/episode-2/360p.mp4"));
        // Idling 25 minutes runs past episode 2's end, and autoplay then loads episode 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        host.until("episode 3", () -> playing("/sky-pirates/episode-3/360p.mp4"));
        // The full 1440 s (24 minutes) of episode 2 is stored, which fits inside the 25 minutes
        // idled.
        assertEquals(1440, AnimeDatabaseHelper.getInstance().getWatchedSeconds("sky-pirates", "episode-2"));
    }

    @Test
    public void withAutoplayOffTheEpisodeStopsAtItsEnd() throws Exception {
        play("sky-pirates", "Episode 1");
        // The switch writes straight to AppState.autoplay.
        click(R.id.auto_play_switch);
        assertFalse(AppState.autoplay);
        // With autoplay off, running past the end must leave episode 1's stream in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        host.settle(1000, 1000);
        assertTrue(playing("/sky-pirates/episode-1/"));
        assertEquals(2, EpisodePlayerActivity.currentEpisodeIndex);
    }

    @Test
    public void savesAndReportsProgressStoresTheRepliedHistoryAndMarksEpisodes() throws Exception {
        // another device of this account watched episode 3
        get("/anime/action?data=", new JSONObject().put("ACTION", "USER PROGRESS_EPISODE").put("DATA", new JSONObject()
                .put("ACTION", "WATCHED_SECONDS").put("EMAIL", email).put("ANIME_LOCATION", "sky-pirates")
                .put("EPISODE_LOCATION", "episode-3").put("SECONDS", "300")));
        // This account already has 300 s on episode 3 on the server, reported as another device
        // would before this phone plays.
        play("sky-pirates", "Episode 1");
        // Twenty seconds of playback, so episode 1 has progress to save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Moving on saves and reports episode 1's progress. The history in the reply brings
        // episode 3's 300 s into the local database.
        click(R.id.exo_action_load_next_episode);
        host.until("history", () -> AnimeDatabaseHelper.getInstance().getWatchedSeconds("sky-pirates", "episode-3") == 300);

        assertTrue(AnimeDatabaseHelper.getInstance().getWatchedSeconds("sky-pirates", "episode-1") >= 20);
        // The server's history keys entries by number; entry "1" must be episode 1 with at least
        // the 20 s played.
        JSONObject history = get("/anime/history?data=", new JSONObject().put("EMAIL", email)).getJSONObject("EPISODE_HISTORY");
        assertEquals("episode-1", history.getJSONObject("1").getString("episode"));
        assertTrue(history.getJSONObject("1").getInt("watched") >= 20);

        click(R.id.more_option);
        // Calls the popup's listener directly with the menu item rather than tapping a view.
        menu(R.id.mark_as_unwatched);
        host.until("unwatched", () -> AnimeDatabaseHelper.getInstance().getWatchedSeconds("sky-pirates", "episode-3") == 0);
        click(R.id.more_option);
        menu(R.id.mark_as_watched);
        // Marking as watched stores 10 seconds; marking as unwatched stores 0.
        host.until("watched", () -> AnimeDatabaseHelper.getInstance().getWatchedSeconds("sky-pirates", "episode-3") == 10);
        assertEquals(color(R.color.watched), rowColor(1));
    }

    @Test
    public void followIsReportedOnTheClickOnlyLikesCountAndReviewsOpen() throws Exception {
        // Baselines are read before the player opens, so only the clicks below may change them.
        long followers = details("sky-pirates").getLong("FOLLOWERS_COUNT");
        long likes = episode("sky-pirates", 0).getLong("LIKES");
        play("sky-pirates", "Episode 1");
        // the rows are bound again, as on every return to the screen
        player.episodeAdapter.notifyDataSetChanged();
        host.settle(1000, 500);
        assertEquals(followers, details("sky-pirates").getLong("FOLLOWERS_COUNT"));

        // The label and count change at once, before the server confirms.
        click(R.id.action_add_to_favs);
        assertEquals("Unfollow", text(R.id.add_to_favorites_string));
        assertEquals((followers + 1) + " Followers", text(R.id.followers_count));
        host.until("follower", () -> details("sky-pirates").getLong("FOLLOWERS_COUNT") == followers + 1);
        click(R.id.action_add_to_favs);
        host.until("unfollowed", () -> details("sky-pirates").getLong("FOLLOWERS_COUNT") == followers);

        // A like then a dislike moves the vote: likes go back to the baseline and dislikes rise by
        // one. A second like takes the dislike back again.
        click(R.id.like_episode);
        assertEquals(String.valueOf(likes + 1), text(R.id.likes_count));
        host.until("like", () -> episode("sky-pirates", 0).getLong("LIKES") == likes + 1);
        long dislikes = episode("sky-pirates", 0).getLong("DISLIKES");
        click(R.id.dislike_episode);
        host.until("like taken back", () -> episode("sky-pirates", 0).getLong("LIKES") == likes);
        host.until("dislike", () -> episode("sky-pirates", 0).getLong("DISLIKES") == dislikes + 1);
        click(R.id.like_episode);
        host.until("dislike taken back", () -> episode("sky-pirates", 0).getLong("DISLIKES") == dislikes);

        click(R.id.review_episode);
        host.until("reviews", () -> host.current() instanceof ReviewDetailActivity);
        // The review screen gets the review path built from the anime's and the episode's
        // locations.
        assertEquals("reviews/sky-pirates/episode-1.json", host.current().getIntent().getStringExtra("EPISODE_REVIEW_URL"));
    }

    @Test
    public void aPlaybackErrorIsReportedAndItsDialogRetriesMailsAndOpensTheAlternateApp() throws Exception {
        // With streams down, playback fails and the player shows its error dialog.
        backend.setStreamsDown(true);
        open("sky-pirates", "Episode 1", true);
        host.until("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("support@studio.example"));
        // Only reports made with this test's email are counted.
        host.until("reported", () -> errors().length() == 1);
        JSONObject report = errors().getJSONObject(0);
        // The report carries SERVER 2, the episode's location and the quality being played.
        assertEquals(2, report.getInt("SERVER"));
        assertEquals("episode-1", report.getString("EPISODE_LOCATION"));
        assertEquals("360p", report.getString("QUALITY"));

        // The negative button opens a chooser. Its EXTRA_INTENT is the mail to the address shown
        // in the dialog.
        button(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The neutral button opens the backend's /anime/app URL.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(backend.url("/anime/app"), shadowOf(app()).getNextStartedActivity().getDataString());

        // a retry makes a new player, which reports its own error again
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each retry builds a new player, which shows a new dialog and reports the failure once
        // more.
        button(DialogInterface.BUTTON_POSITIVE);
        host.until("second dialog", () -> ShadowDialog.getLatestDialog() != first);
        host.until("reported again", () -> errors().length() == 2);
        backend.setStreamsDown(false);
        // With streams back up, the same retry button plays the episode.
        button(DialogInterface.BUTTON_POSITIVE);
        host.until("playing", () -> playing("/sky-pirates/episode-1/360p.mp4"));
    }

    @Test
    public void aDownloadComesAfterTheRewardedAdAndCountsOnTheServer() throws Exception {
        long downloads = episode("sky-pirates", 0).getLong("DOWNLOADS");
        play("sky-pirates", "Episode 1");
        click(R.id.download_episode_action);
        // Choosing 360p goes through the rewarded ad before anything is enqueued.
        click("\"360p\"");
        host.settle(1000, 500);

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/sky-pirates/episode-1/360p.mp4"));
        // The file name is the episode's name with its space turned into an underscore: "Episode
        // 1" gives Episode_1.mp4.
        assertTrue(request.getDestination().toString().endsWith("/Download/Animaze/Episode_1.mp4"));
        assertEquals(String.valueOf(downloads + 1), text(R.id.downloads_count));
        // The count on screen rises at once. The server's count is then polled for the same +1.
        host.until("counted", () -> episode("sky-pirates", 0).getLong("DOWNLOADS") == downloads + 1);
    }

    @Test
    public void withoutTheAdsRewardNothingDownloads() throws Exception {
        // With MobileAds not filling, there is no reward, so no request may be enqueued.
        MobileAds.standInFill = false;
        play("sky-pirates", "Episode 1");
        click(R.id.download_episode_action);
        click("\"360p\"");
        host.settle(1000, 500);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void premiumDownloadsAtOnceWithoutTheAd() throws Exception {
        MobileAds.standInFill = false;
        // Premium for one day from now: 86400000 ms is 24 hours.
        backend.setPremium(email, System.currentTimeMillis() + 86400000L);
        play("sky-pirates", "Episode 1");
        click(R.id.download_episode_action);
        click("\"360p\"");
        // Checked without settling: for premium the request is enqueued at once and the popup
        // closes.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertFalse(player.downloadPopup.isShowing());
    }

    @Test
    public void aTamperedAppGetsTheWarningInsteadOfTheDownload() throws Exception {
        play("sky-pirates", "Episode 1");
        // Replaces the package's signatures with a different one, so the app's signature check
        // fails. The download popup is then never created.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        click(R.id.download_episode_action);
        assertEquals("App modified", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertNull(player.downloadPopup);
    }

    @Test
    public void castsTheEpisodeDrivesItAndPlaysTheNextOneAtItsEnd() throws Exception {
        open("sky-pirates", "Episode 1", false);
        // The cast device is connected before the tap, so the player sends the episode to the cast
        // session.
        CastContext.getSharedInstance(app()).getSessionManager().connectStandInDevice();
        tap("\"Episode 1\"");
        RemoteMediaClient remote = HomeActivity.castSession.getRemoteMediaClient();
        host.until("cast", () -> remote.getCurrentItem() != null && remote.getCurrentItem().getContentId().endsWith("/episode-1/360p.mp4"));
        // The cast controls are only enabled once the remote item has loaded.
        host.until("controls", () -> player.pauseButton.isEnabled());

        click(R.id.cast_pause_button);
        assertFalse(remote.isPlaying());
        click(R.id.cast_play_button);
        assertTrue(remote.isPlaying());
        long before = remote.getApproximateStreamPosition();
        click(R.id.cast_action_forward_seconds);
        // A cast forward moves at least 8000 ms, compared with 5000 ms on the local player.
        assertTrue(remote.getApproximateStreamPosition() >= before + 8000);

        click(R.id.cast_action_load_next_episode);
        host.until("episode 2", () -> remote.getCurrentItem() != null && remote.getCurrentItem().getContentId().endsWith("/episode-2/360p.mp4"));
        // Idling past episode 2's end makes the cast session load episode 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        host.until("episode 3", () -> remote.getCurrentItem() != null && remote.getCurrentItem().getContentId().endsWith("/episode-3/360p.mp4"));
    }

    @Test
    public void anInterstitialComesHalfAMinuteInFromTheNextNetworkWhenTheFirstHasNone() throws Exception {
        // The first network gets no fill, so the interstitial comes from the next one about 30 s
        // in: not loaded at 28 s, loaded by 31 s.
        AdSettings.standInFill = false;
        play("sky-pirates", "Episode 1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertFalse(AppState.interstitialLoaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppState.interstitialLoaded);
    }

    @Test
    public void premiumGetsNoInterstitial() throws Exception {
        backend.setPremium(email, System.currentTimeMillis() + 86400000L);
        play("sky-pirates", "Episode 1");
        // Past the same 31 s, premium has still loaded no interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(AppState.interstitialLoaded);
    }

    // ---- the way there, as a person goes ----

    private void play(String anime, String episode) throws Exception {
        open(anime, episode, true);
        // A duration above zero shows the media is prepared, not just that a player exists.
        host.until("playing", () -> EpisodePlayerActivity.exoPlayer != null && EpisodePlayerActivity.exoPlayer.getDuration() > 0);
    }

    /** Start-up screen, home, the anime's detail screen, and (when tapped) its Episodes tab's row. */
    private void open(String anime, String episode, boolean tapped) throws Exception {
        host.launch(new Intent(app(), MainActivity.class));
        host.until("home", () -> host.current() instanceof HomeActivity);
        host.launch(new Intent(app(), AnimeDetailActivity.class).putExtra("ANIME_DETAIL", anime));
        // Waits until the anime is marked detailed and its row with the quoted name is shown. find
        // returns null until then.
        host.until("episodes tab", () -> AppState.animeList.get(anime).getDetailed() && find("\"" + episode + "\"") != null);
        if (tapped) {
            tap("\"" + episode + "\"");
        }
    }

    private void tap(String episode) throws Exception {
        // Cleared before each tap, so the interstitial checks only see loads after this player
        // opened.
        AppState.interstitialLoaded = false;
        View row = host.find(episode);
        // Climbs from the matched label to the view that is a direct child of the list.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from getPositionForView; the id is always 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.until("player", () -> host.current() instanceof EpisodePlayerActivity);
        player = (EpisodePlayerActivity) host.current();
    }

    /**
     * host.find throws IllegalStateException when nothing matches. This turns that into null for
     * polling.
     */
    private View find(String what) {
        try {
            return host.find(what);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private void click(int id) throws Exception {
        // host.find takes resource entry names, so the id is turned into its name first.
        click(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    private void click(String what) throws Exception {
        host.find(what).performClick();
        host.settle(300, 300);
    }

    private void menu(int item) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's listener directly with the item found by id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work the button posted, so its effects can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) host.find(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)))
                .getText().toString();
    }

    /**
     * Settles first so the row is bound. A row that is not laid out has no holder, and the lookup
     * then fails.
     */
    private int rowColor(int row) throws Exception {
        host.settle(200, 200);
        EpisodePlayerActivity.EpisodeListAdapter.EpisodeViewHolder holder = (EpisodePlayerActivity.EpisodeListAdapter.EpisodeViewHolder)
                player.episodeRecyclerView.findViewHolderForAdapterPosition(row);
        return ((ColorDrawable) holder.backgroundView.getBackground()).getColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(app(), id);
    }

    /**
     * Matches the stream URL within the timeline's string form. A prefix like
     * "/sky-pirates/episode-1/" matches any quality.
     */
    private boolean playing(String stream) {
        return EpisodePlayerActivity.exoPlayer != null && EpisodePlayerActivity.exoPlayer.getDuration() > 0
                && String.valueOf(EpisodePlayerActivity.exoPlayer.getCurrentTimeline()).contains(stream);
    }

    // ---- the backend's side ----

    private JSONObject get(String path, JSONObject request) throws Exception {
        // The request JSON is encoded by JsonRequestEncoder and appended to a path that ends in
        // "data=".
        return new JSONObject(AppUtils.readUrlText(backend.url(path) + JsonRequestEncoder.encodeRequest(request)));
    }

    private JSONObject details(String anime) throws Exception {
        return new JSONObject(AppUtils.readUrlText(backend.url("/anime/details/" + anime + ".json")));
    }

    private JSONObject episode(String anime, int index) throws Exception {
        // EPISODES is keyed by zero-based index strings, so index 0 is episode 1.
        return details(anime).getJSONObject("EPISODES").getJSONObject(String.valueOf(index));
    }

    /**
     * Keeps only this test's EPISODE_ERROR reports, matched by email, since the backend records
     * those of every test.
     */
    private JSONArray errors() throws Exception {
        JSONArray mine = new JSONArray();
        JSONArray all = backend.recorded("EPISODE_ERROR");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("EMAIL").equals(email)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private DownloadManager downloads() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
