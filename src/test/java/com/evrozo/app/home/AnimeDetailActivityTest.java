/*
 * Each test starts from MainActivity's own start-up flow and waits for HomeActivity, then opens a
 * detail, character or review screen with the extras a real tap would send. Checks compare the
 * backend's JSON before and after an action. They poll with host.until until the server shows the
 * change, because the app sends its reports in the background. The detail and reviews helpers
 * block until the loading container is GONE. tabs, tapRow, row, text and review find pages, views
 * or JSON entries by index or by name. setUp clears the AppState statics, because they outlive
 * each test.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animaze.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;
import host.Host;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AppState;

/** The anime detail screen, its tabs, the character page and the episode reviews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnimeDetailActivityTest {

    /**
     * Drives the activity stack and the main looper. JUnit makes a new test instance per test, so
     * each test gets a fresh Host.
     */
    private final Host host = new Host();
    private BackendServer backend;

    /** Signed in as a new user, the catalogue loaded by MainActivity, on the anime home. */
    @Before
    public void setUp() throws Exception {
        // Must run before the AppState fields are set and before any launch. The returned backend
        // resolves relative paths to URLs for the server helper.
        backend = Host.prepare();
        // The nanoTime suffix gives each test run its own account email.
        AppState.userEmail = "detail" + System.nanoTime() + "@example.com";
        AppState.userName = "Dora";
        AppState.debugMode = true;
        AppState.episodesEnabled = true;
        // Both are static collections, so without clearing them an earlier test's rating or review
        // would hide the menu items checked here.
        AppState.ratedAnime.clear();
        AppState.reviewedEpisodes.clear();
        // With the singleton nulled, getInstance builds a new helper for this test's application
        // instead of reusing the last test's.
        AnimeDatabaseHelper.instance = null;
        host.launch(new Intent(RuntimeEnvironment.getApplication(), com.evrozo.app.MainActivity.class));
        // Waits through MainActivity's loading of the config and the catalogue until the home
        // screen is on top.
        host.until(() -> host.current() instanceof HomeActivity);
    }

    /**
     * Reads the backend file under /anime/ and parses the whole body. The "\A" delimiter makes
     * Scanner return the entire stream as one token. A reply that is not JSON makes the JSONObject
     * constructor throw.
     */
    private JSONObject server(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(backend.url("/anime/" + path)).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Opens the detail screen as a home row does and waits for its tabs. */
    private AnimeDetailActivity detail(String location) throws Exception {
        // ANIME_DETAIL carries the anime's location, the same key the catalogue is searched by.
        host.launch(new Intent(host.current(), AnimeDetailActivity.class).putExtra("ANIME_DETAIL", location));
        // The loading container going GONE is the sign that the details have arrived and the tabs
        // are built.
        host.until(() -> host.current().findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return (AnimeDetailActivity) host.current();
    }

    /**
     * Joins the pager's page titles with single spaces. trim drops the trailing space, so two
     * pages give "Summary About".
     */
    private static String tabs(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append(' ');
        }
        return titles.toString().trim();
    }

    /** Taps a row of the detail tab at tab index. */
    private Intent tapRow(Activity activity, int tab, int row) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // Lets the page switch and the fragment create its view before the list is read.
        host.settle(300, 100);
        // The cast assumes the detail pager's adapter is HomeActivity.TabPagerAdapter. The
        // fragment's root view is taken to be the ListView.
        ListView list = (ListView) ((HomeActivity.TabPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // getChildAt only covers rows currently laid out, so row must be on screen. The row number
        // is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Robolectric records a started intent instead of launching it. Reading it also consumes
        // it, so each tap returns its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheAnimeKeepsItsDetailsAndReportsAView() throws Exception {
        // The baseline is read before opening, so the view the screen reports can be seen as
        // exactly one more.
        int views = server("details/sky-pirates.json").getInt("VIEWS_COUNT");
        AnimeDetailActivity activity = detail("sky-pirates");
        assertEquals("Sky Pirates", ((TextView) activity.findViewById(R.id.anime_title_full_text)).getText().toString());
        assertEquals("Action / Adventure / Fantasy", ((TextView) activity.findViewById(R.id.genre_text)).getText().toString());
        assertEquals("Episodes Manga Characters Summary About Related", tabs(activity));
        // A progress of 100 shows loading finished, not just that the container was hidden.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(3, AppState.animeList.findAnime("sky-pirates").getEpisodes().size());
        // The view report is sent asynchronously, so the test polls the server rather than
        // asserting once.
        host.until(() -> server("details/sky-pirates.json").getInt("VIEWS_COUNT") == views + 1);

        ((Button) activity.findViewById(R.id.alternative_app)).performClick();
        // The alternative-app button fires ACTION_VIEW at the URL from AppConfig.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.getInstance().getAlternateAppUrl(), store.getDataString());
    }

    @Test
    public void followUnfollowAndRateFromTheMenu() throws Exception {
        int followers = server("details/moon-academy.json").getInt("FOLLOWERS_COUNT");
        double rating = server("details/moon-academy.json").getDouble("RATING");
        AnimeDetailActivity activity = detail("moon-academy");
        shadowOf(activity).clickMenuItem(R.id.action_add_to_favs);
        assertTrue(AnimeDatabaseHelper.getInstance().isFavorite("moon-academy"));
        // The topic is the location with hyphens turned into underscores: "moon-academy" becomes
        // "Anime_moon_academy".
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Anime_moon_academy"));
        // For a fresh account the new follow is the only favourite, so it sits at index 0.
        assertEquals("moon-academy", HomeActivity.favoritesList.animeList.get(0).getLocation());
        host.until(() -> server("details/moon-academy.json").getInt("FOLLOWERS_COUNT") == followers + 1);

        shadowOf(activity).clickMenuItem(R.id.action_remove_from_favs);
        assertFalse(AnimeDatabaseHelper.getInstance().isFavorite("moon-academy"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Anime_moon_academy"));
        assertEquals(0, HomeActivity.favoritesList.animeList.size());
        // Unfollowing must bring the server count back to the baseline, not below it.
        host.until(() -> server("details/moon-academy.json").getInt("FOLLOWERS_COUNT") == followers);

        shadowOf(activity).clickMenuItem(R.id.action_rate_anime);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_dialog)).setRating(1);
        dialog.findViewById(R.id.rank_dialog_button).performClick();
        host.until(() -> server("details/moon-academy.json").getDouble("RATING") < rating);
        // Lets the menu be rebuilt so the rate item's visibility reflects the new rating.
        host.settle(300, 100);
        assertFalse(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_rate_anime).isVisible());
        // Clicking the hidden item still reaches the handler, which must answer with a toast and
        // show no dialog.
        shadowOf(activity).clickMenuItem(R.id.action_rate_anime);
        assertEquals("Already Rated", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLocationTheCatalogueLacksOffersNoRating() throws Exception {
        // A location absent from the catalogue never hides the loading container, so this test
        // settles for a fixed time instead of waiting on it.
        host.launch(new Intent(host.current(), AnimeDetailActivity.class).putExtra("ANIME_DETAIL", "not-in-catalogue"));
        host.settle(500, 100);
        assertFalse(((android.support.v7.widget.Toolbar) host.current().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_rate_anime).isVisible());
    }

    @Test
    public void continueWatchingOpensThePlayerAtTheLastWatchedEpisode() throws Exception {
        // Saved progress of 300 s on episode-2 makes the screen offer to continue from there as
        // soon as it opens.
        AnimeDatabaseHelper.getInstance().saveWatchProgress("sky-pirates", "episode-2", 300, true);
        detail("sky-pirates");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Episode 2"));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so the player's intent is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EpisodePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("sky-pirates", player.getStringExtra("EXTRA_LOCATION"));
        // EXTRA_NUMBER is the episode's zero-based index: episode-2 gives 1, while the third
        // Episodes row in the next test gives 2.
        assertEquals(1, player.getIntExtra("EXTRA_NUMBER", -1));
    }

    @Test
    public void tabsOpenThePlayerTheReaderAndTheCharacterPage() throws Exception {
        AnimeDetailActivity activity = detail("sky-pirates");
        // Tab 0 is Episodes. Row 2 is the third episode, sent as EXTRA_NUMBER 2.
        Intent player = tapRow(activity, 0, 2);
        assertEquals(EpisodePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("sky-pirates", player.getStringExtra("EXTRA_LOCATION"));
        assertEquals(2, player.getIntExtra("EXTRA_NUMBER", -1));

        // Tab 1 is Manga. Row 1 is sent as MANGA_ID 1 together with the anime's location.
        Intent reader = tapRow(activity, 1, 1);
        assertEquals(ReadMangaActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("sky-pirates", reader.getStringExtra("ANIME_LOCATION"));
        assertEquals(1, reader.getIntExtra("MANGA_ID", -1));

        // The Characters tab's intent is only recorded, so it is launched through host to actually
        // open the character page.
        host.launch(tapRow(activity, 2, 0));
        host.until(() -> host.current().findViewById(R.id.loading_container).getVisibility() == View.GONE);
        Activity character = host.current();
        assertEquals("Rin Aozora", ((android.support.v7.widget.Toolbar) character.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Aozora Rin", ((TextView) character.findViewById(R.id.anime_title_full_text)).getText().toString());
        TextView html = character.findViewById(R.id.htmlview);
        // The description is rendered from HTML, with the name on its own line before the text.
        assertTrue(html.getText().toString().startsWith("Rin Aozora\nCaptain of the airship Kestrel."));
        // LinkMovementMethod makes the links in the rendered HTML clickable.
        assertTrue(html.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
    }

    @Test
    public void tabsFollowTheContentAndSurviveARotation() throws Exception {
        // With episodes switched off, this anime's content leaves only the Summary and About tabs.
        AppState.episodesEnabled = false;
        detail("iron-chef-z");
        // recreate stands in for a rotation. The rebuilt screen must load again and show the same
        // two tabs.
        host.stack.get(host.stack.size() - 1).recreate();
        host.until(() -> host.current().findViewById(R.id.loading_container).getVisibility() == View.GONE);
        assertEquals("Summary About", tabs(host.current()));
    }

    @Test
    public void characterPageOpensWithoutItsOptionalExtras() throws Exception {
        // Only ANIME_NAME is given. The page must still open and title itself from it.
        host.launch(new Intent(host.current(), CharacterInformationActivity.class).putExtra("ANIME_NAME", "Rin Aozora"));
        host.settle(1000, 300);
        Activity character = host.current();
        assertEquals("Rin Aozora", ((android.support.v7.widget.Toolbar) character.findViewById(R.id.toolbar)).getTitle().toString());
        // Without the other extras the page stays in its loading state, but it still opens and
        // sets its title.
        assertEquals(View.VISIBLE, character.findViewById(R.id.loading_container).getVisibility());
    }

    /** Opens the reviews as the player's review button does. */
    private ReviewDetailActivity reviews(String url) throws Exception {
        // The same four extras the player's review button sends. EPISODE_REVIEW_URL is a path
        // relative to the backend.
        host.launch(new Intent(host.current(), ReviewDetailActivity.class).putExtra("ANIME_DETAIL", "sky-pirates")
                .putExtra("EPISODE_LOCATION", "episode-1").putExtra("EPISODE_NAME", "Episode 1")
                .putExtra("EPISODE_REVIEW_URL", url));
        host.until(() -> host.current().findViewById(R.id.loading_container).getVisibility() == View.GONE);
        host.settle(300, 100);
        return (ReviewDetailActivity) host.current();
    }

    /**
     * Looks only at laid-out children and returns null when no shown row has that commenter name.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.reviews_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.commenter_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A review reply keys its entries "0" to COUNT-1. This returns the first entry whose NAME
     * matches, or null.
     */
    private static JSONObject review(JSONObject reviews, String name) throws Exception {
        for (int i = 0; i < reviews.getInt("COUNT"); i++) {
            if (reviews.getJSONObject(String.valueOf(i)).getString("NAME").equals(name)) {
                return reviews.getJSONObject(String.valueOf(i));
            }
        }
        return null;
    }

    @Test
    public void reviewsAreListedNewestFirstVotedOnAndWritten() throws Exception {
        String path = "reviews/sky-pirates/episode-1.json";
        int count = server(path).getInt("COUNT");
        // Baselines are taken before the screen opens, so each vote can be checked as exactly one
        // step.
        int likes = review(server(path), "Mia").getInt("LIKES");
        int dislikes = review(server(path), "Mia").getInt("DISLIKES");
        ReviewDetailActivity activity = reviews(path);
        assertEquals(100, activity.progressBar.getProgress());
        RecyclerView list = activity.findViewById(R.id.reviews_list);
        View mia = row(activity, "Mia");
        // Newest first: Mia's row must come above Ken's.
        assertTrue(list.indexOfChild(mia) < list.indexOfChild(row(activity, "Ken")));
        assertEquals("10 hours ago", text(mia, R.id.comment_time));
        // The avatar must be built from the drawable resource m.
        assertEquals(R.drawable.m, shadowOf(((android.widget.ImageView) mia.findViewById(R.id.profile__image)).getDrawable()).getCreatedFromResId());

        // The like shows in the row at once, and the server is then polled for the same +1.
        mia.findViewById(R.id.like_action).performClick();
        host.settle(300, 100);
        assertEquals(String.valueOf(likes + 1), text(row(activity, "Mia"), R.id.likes_count));
        host.until(() -> review(server(path), "Mia").getInt("LIKES") == likes + 1);
        // The row is looked up again because the list is rebound after the vote. Disliking moves
        // the vote: likes return to the baseline and dislikes rise by one.
        row(activity, "Mia").findViewById(R.id.dislikes_action).performClick();
        host.settle(300, 100);
        assertEquals(String.valueOf(likes), text(row(activity, "Mia"), R.id.likes_count));
        assertEquals(String.valueOf(dislikes + 1), text(row(activity, "Mia"), R.id.dislike_count));
        host.until(() -> review(server(path), "Mia").getInt("LIKES") == likes
                && review(server(path), "Mia").getInt("DISLIKES") == dislikes + 1);

        ((TextView) activity.findViewById(R.id.review_comments)).setText("  too short   ");
        // "  too short   " trims to 9 characters, one short of the 10 required, so only the toast
        // appears.
        activity.findViewById(R.id.review_submit_button).performClick();
        assertEquals("Need atleast 10 characters", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.review_comments)).setText(" The sky battle was great ");
        // The text trims to 24 characters and is sent trimmed, as the MESSAGE check below shows.
        activity.findViewById(R.id.review_submit_button).performClick();
        host.settle(300, 100);
        // After posting, both the form and the add-review menu item are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.review_container).getVisibility());
        assertFalse(((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add_review).isVisible());
        host.until(() -> server(path).getInt("COUNT") == count + 1);
        // The new review is appended on the server at key count, even though the screen lists
        // newest first.
        JSONObject mine = server(path).getJSONObject(String.valueOf(count));
        assertEquals("Dora", mine.getString("NAME"));
        assertEquals("The sky battle was great", mine.getString("MESSAGE"));
    }

    @Test
    public void aReplyThatIsNoReviewListShowsThePlaceholderAlsoAfterARotation() throws Exception {
        // A details file has no numbered review entries, so the list shows a single placeholder
        // row.
        reviews("details/sky-pirates.json");
        // The placeholder must also be rebuilt after the screen is recreated.
        host.stack.get(host.stack.size() - 1).recreate();
        host.until(() -> host.current().findViewById(R.id.loading_container).getVisibility() == View.GONE);
        host.settle(300, 100);
        RecyclerView list = host.current().findViewById(R.id.reviews_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(text(row(host.current(), "Example Studio"), R.id.html).startsWith("Be the first one to review this episode!!"));
        // a reply that is no JSON at all
        reviews("img/page-1.png");
        // An image reply cannot be parsed at all and still yields the same placeholder.
        assertTrue(text(row(host.current(), "Example Studio"), R.id.html).startsWith("Be the first one to review this episode!!"));
    }
}
