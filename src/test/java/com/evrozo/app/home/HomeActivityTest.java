/*
 * Drives the home screen end to end under Robolectric through the shared Host and the AnimeStart
 * helpers. Each test signs a user in with AnimeStart.home, then acts on menus, navigation, the
 * database singleton or back presses. It checks the visible texts, the current screen, what Host
 * logged and which intent was started. Screens opened from home are closed again with
 * AnimeStart.back, so each following step starts from home. Static state such as
 * AppState.debugMode, the AppConfig update type and HomeActivity's list fields is shared by every
 * step and test.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import host.Host;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Host host = new Host();

    /**
     * Peeks without removing, so the started intent stays queued until getNextStartedActivity
     * consumes it.
     */
    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void homeListsTheCatalogueAndOpensEachScreen() throws Exception {
        HomeActivity home = AnimeStart.home(host, "home.tabs@example.com");
        // The counter line for a new user is matched verbatim, spaces included, in the form count
        // / total ( percent ).
        assertTrue(host.texts().containsAll(Arrays.asList(
                "Recent Update", "Most Popular", "Favorites", "Recent Activity", "Forest Spirits", "0 / 1   ( 0.0 % )")));
        // Home subscribes to three topics, each the md5 of a string: ALL, the signed-in address
        // and that address's domain.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList(
                AppUtils.md5("ALL"), AppUtils.md5("home.tabs@example.com"), AppUtils.md5("example.com"))));

        // Tapping the single listed title opens its detail screen with the slug as ANIME_DETAIL.
        host.find("root_view").performClick();
        host.settle(3000, 300);
        assertEquals("forest-spirits", AnimeStart.until(host, AnimeDetailActivity.class).getIntent().getStringExtra("ANIME_DETAIL"));
        AnimeStart.back(host);
        // items[i] must open screens[i], so the two arrays have to keep the same order and length.
        int[] items = {R.id.menu_hotlist, R.id.action_search, R.id.menu_settings};
        Class<?>[] screens = {NotificationActivity.class, SearchActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            host.settle(2000, 200);
            assertEquals(screens[i], host.current().getClass());
            AnimeStart.back(host);
        }
        AnimeStart.tapNavigation(host);
        AnimeStart.until(host, AccountsActivity.class);
        AnimeStart.back(host);

        shadowOf(home).clickMenuItem(R.id.action_go_to_wall);
        assertEquals(com.evrozo.app.axbits.MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Consumes the wall intent so later nextScreen() peeks do not see it again.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The first back press only shows the exit toast and keeps home alive; the second finishes
        // it.
        home.onBackPressed();
        host.settle(500, 100);
        assertTrue(host.log.contains("toast Press again to exit"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutDebugModeOrWithAnotherUpdateTypeTheHomeForwardsToTheWallAndCloses() throws Exception {
        AnimeStart.home(host, "home.forward@example.com");
        // Round 0 has debug mode off with update type 0, and round 1 has debug mode on with update
        // type 2. In both rounds a newly launched home finishes at once and starts the wall
        // screen.
        for (int round = 0; round < 2; round++) {
            AppState.debugMode = round == 1;
            AppConfig.getInstance().setUpdateType(round == 1 ? 2 : 0);
            HomeActivity home = (HomeActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
            assertTrue(home.isFinishing());
            assertEquals(com.evrozo.app.axbits.MainActivity.class.getName(), nextScreen().getComponent().getClassName());
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            host.settle(500, 100);
            // After settling, the finished home is no longer the current screen.
            assertFalse(host.current() == home);
        }
    }

    @Test
    public void watchedEpisodesFillRecentActivityAndTheContinueDialog() throws Exception {
        AnimeStart.home(host, "home.recent@example.com");
        AnimeDatabaseHelper db = AnimeDatabaseHelper.getInstance();
        // 9 s do not make an episode watched (the rule is at least 10 s), 312 s do
        db.saveWatchProgress("sky-pirates", "episode-1", 9, true);
        db.saveWatchProgress("sky-pirates", "episode-2", 312, false);
        // a manga chapter read counts on the manga table, not as a watched episode
        db.incrementMangaViews("moon-academy", "chapter-1");
        // The chapter view is recorded, yet only one recent entry appears below, so manga reads
        // stay out of Recent Activity.
        assertEquals(1, db.getMangaViews("moon-academy", "chapter-1"));
        // Home is finished and reopened so the new launch reads the saved progress; the continue
        // dialog comes up on that launch.
        host.current().finish();
        host.settle(1000, 200);

        HomeActivity home = AnimeStart.home(host, "home.recent@example.com");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Continue Watching Sky Pirates?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        AnimeStart.click(host, "\"Recent Activity\"");
        // The one entry is the 312 s sky-pirates episode; the counter then reads 1 of 3, and 1/3 =
        // 33.33 %.
        assertEquals(1, HomeActivity.recentActivityList.animeList.size());
        assertTrue(host.texts().contains("1 / 3   ( 33.33 % )"));

        // The positive button continues by opening the detail screen of sky-pirates.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(2000, 200);
        assertEquals("sky-pirates", AnimeStart.until(host, AnimeDetailActivity.class).getIntent().getStringExtra("ANIME_DETAIL"));
    }

    @Test
    public void aFavouriteShowsItsTitleAndJoinsTheFavoritesTab() throws Exception {
        HomeActivity home = AnimeStart.home(host, "home.favs@example.com");
        // Adding through the database singleton is enough for home to toast and to update the
        // static favoritesList.
        AnimeDatabaseHelper.getInstance().addFavorite("moon-academy");
        host.settle(500, 100);
        assertTrue(host.log.contains("toast Moon Academy is successfully added to your favorites list"));
        assertEquals("moon-academy", HomeActivity.favoritesList.animeList.get(0).getLocation());

        AnimeDatabaseHelper.getInstance().removeFavorite("moon-academy");
        host.settle(500, 100);
        assertTrue(host.log.contains("toast Moon Academy is successfully removed your favorites list"));
        // Removal empties the list again, so the entry at index 0 above was the only favourite.
        assertEquals(0, HomeActivity.favoritesList.animeList.size());
    }

    @Test
    public void recreatedHomeAndAccountScreensBuildTheirFragmentsAnew() throws Exception {
        AnimeStart.home(host, "home.recreate@example.com");
        // The top of host.stack is recreated; the title showing again proves the home fragments
        // were rebuilt.
        host.stack.get(host.stack.size() - 1).recreate();
        host.settle(1000, 200);
        assertTrue(host.texts().contains("Forest Spirits"));

        AnimeStart.tapNavigation(host);
        AnimeStart.until(host, AccountsActivity.class);
        // The same check on the accounts screen, whose rebuilt fragment shows the Earn coins text.
        host.stack.get(host.stack.size() - 1).recreate();
        host.settle(1000, 200);
        assertTrue(host.texts().contains("Earn coins"));
    }
}
