/*
 * Checks the settings screen opened from the home screen's menu. It covers list-dialog choices and
 * the auto-play switch being stored and shown again, the reset confirmation, and activating
 * another account through the backend. It also checks the outside links, the about view, and
 * logout. pick opens a row's list dialog and chooses an entry, and shownSettings reads the four
 * displayed values in a fixed order (server, quality, rewind, auto-play). Each test signs in with
 * its own e-mail.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrozo.app.GoogleSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.iridiumgames.animaze.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import host.Host;
import unnamed.AppConfig;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Host host = new Host();

    /**
     * Returns the SettingsActivity once Host has it on top. The home screen must be the one whose
     * menu is clicked.
     */
    private SettingsActivity openSettings(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        return AnimeStart.until(host, SettingsActivity.class);
    }

    /** Picks an entry of the list dialog a settings row opened. */
    private void pick(String row, int position) throws Exception {
        AnimeStart.click(host, row);
        // Relies on the latest dialog being the one the row just opened. A row that opens no
        // dialog would hand back an older one.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        host.settle(500, 100);
    }

    private List<String> shownSettings() {
        // Reads the activity's fields directly, so the current screen must be SettingsActivity.
        SettingsActivity s = (SettingsActivity) host.current();
        return Arrays.asList(s.defaultServerText.getText().toString(), s.defaultQualityText.getText().toString(),
                s.rewindText.getText().toString(), String.valueOf(s.autoPlaySwitch.isChecked()));
    }

    @Test
    public void chosenSettingsAreStoredAndShownAgain() throws Exception {
        HomeActivity home = AnimeStart.home(host, "settings.keep@example.com");
        openSettings(home);
        // The defaults a new account shows before anything is picked.
        assertEquals(Arrays.asList("NAMI", "360p", "5 Seconds", "true"), shownSettings());

        // Positions 3, 4 and 2 turn into USOPP, 720p and 15 Seconds, as the later check shows.
        pick("settings_default_server_container", 3);
        pick("settings_default_quality_container", 4);
        pick("default_rewind_time_Container", 2);
        // Flips auto-play from its default true to false.
        host.find("auto_play_switch").performClick();
        // Leaving and reopening builds a new SettingsActivity, so the second check reads stored
        // values rather than the old screen's fields.
        AnimeStart.back(host);

        openSettings(home);
        assertEquals(Arrays.asList("USOPP", "720p", "15 Seconds", "false"), shownSettings());
        // The server is stored as the enum's ordinal under "SERVER", while the rewind time is
        // stored as plain seconds, 15.
        assertEquals(EpisodePlayerActivity.Server.USOPP.ordinal(), PreferenceStore.getLong(home, "SERVER"));
        assertEquals(15, PreferenceStore.getLong(home, "SECONDS_TO_SKIP"));
    }

    @Test
    public void resetAsksWithAMessageAndRestoresTheDefaults() throws Exception {
        HomeActivity home = AnimeStart.home(host, "settings.reset@example.com");
        openSettings(home);
        // Two values are changed first, so the reset has something to restore.
        pick("settings_default_server_container", 0);
        pick("default_rewind_time_Container", 3);

        AnimeStart.click(host, "reset_settings");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Settings Reset", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure to reset settings?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 2 s (returning after 300 ms of quiet) so the toast reaches Host's log before
        // it is checked.
        host.settle(2000, 300);
        assertTrue(host.log.contains("toast Settings RESET"));
        assertEquals(Arrays.asList("NAMI", "360p", "5 Seconds", "true"), shownSettings());
    }

    @Test
    public void activatingAnotherAccountCallsTheServerThenSaysSoOnThisScreen() throws Exception {
        HomeActivity home = AnimeStart.home(host, "settings.from@example.com");
        SettingsActivity settings = openSettings(home);
        AnimeStart.click(host, "activate_another_account");
        // The activate button stays disabled until an e-mail is entered.
        assertFalse(host.find("activate_account").isEnabled());
        ((TextView) host.find("activate_email")).setText("settings.to@example.com");
        AnimeStart.click(host, "activate_account");
        host.settle(2000, 300);

        // The last recorded ACTIVATE_ACCOUNT request is this click's, carrying the target as "TO"
        // and the signed-in account as "FROM".
        JSONArray recorded = BackendServer.start().recorded("ACTIVATE_ACCOUNT");
        assertEquals("settings.to@example.com", recorded.getJSONObject(recorded.length() - 1).getString("TO"));
        assertEquals("settings.from@example.com", recorded.getJSONObject(recorded.length() - 1).getString("FROM"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Activated", shadowOf(dialog).getTitle().toString());
        // A dialog's context may be wrapped. Unwrapping until a SettingsActivity appears shows the
        // confirmation belongs to the settings screen and not to a screen below it.
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof SettingsActivity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(settings, owner);
    }

    @Test
    public void theLinksOpenTheConfiguredPagesMailAndAbout() throws Exception {
        HomeActivity home = AnimeStart.home(host, "settings.links@example.com");
        openSettings(home);
        AppConfig config = AppConfig.getInstance();
        // Each click's started activity is taken right away, so opened[i] lines up with rows[i].
        Intent[] opened = new Intent[3];
        String[] rows = {"alternative_app", "send_feedback_container", "social_network_container"};
        for (int i = 0; i < rows.length; i++) {
            host.find(rows[i]).performClick();
            opened[i] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Intent alternate = opened[0];
        Intent feedback = opened[1];
        Intent social = opened[2];
        assertEquals(config.getAlternateAppUrl(), alternate.getDataString());
        // The feedback row starts a chooser, and the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(config.getSupportEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(config.getSocialNetwork(), social.getDataString());

        AnimeStart.click(host, "about_view");
        // The about view's texts must be visible on the screen or on whatever it shows over it.
        assertTrue(host.texts().containsAll(Arrays.asList("APP VERSION : 1.0", "SUPPORT : support@studio.example")));
    }

    @Test
    public void logoutSignsOutResetsTheSettingsAndClearsTheAppData() throws Exception {
        // This test signs in through GoogleSignInActivity itself rather than AnimeStart.home, so
        // it prepares the host and signs out first.
        Host.prepare();
        AnimeStart.reset(null);
        FirebaseAuth.getInstance().signOut();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), GoogleSignInActivity.class));
        AnimeStart.click(host, "sign_in_button");
        ((TextView) host.find("\"E-mail address\"")).setText("settings.logout@example.com");
        ((TextView) host.find("\"Name\"")).setText("Logout");
        AnimeStart.click(host, "\"Sign in\"");
        HomeActivity home = AnimeStart.until(host, HomeActivity.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        openSettings(home);
        // Picks a server other than the one stored after logout, so the later check sees a real
        // change.
        pick("settings_default_server_container", 4);

        AnimeStart.click(host, "logout");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After logout "SERVER" reads 2 whatever was picked, and QUICK_LOAD reads false.
        assertEquals(2, PreferenceStore.getLong(home, "SERVER"));
        assertFalse(PreferenceStore.getBoolean(home, "QUICK_LOAD"));
        // The ActivityManager shadow records that the app's user data was cleared.
        assertTrue(shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
