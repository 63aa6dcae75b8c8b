/*
 * Tests for the accounts screen's coins and membership against the local BackendServer; AnimeStart
 * brings the app to the home for an email, opens the navigation and waits for AccountsActivity.
 * Grants for rewarded videos run as background tasks on AsyncTask's pool, so earn waits until no
 * pool thread is busy. Reopening the screen shows what the server kept, and that is how each test
 * tells a count shown on screen from one the server stored.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import host.Host;
import unnamed.ActiveDeviceState;
import unnamed.AppConfig;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    private final Host host = new Host();

    private AccountsActivity openAccounts(String email) throws Exception {
        AnimeStart.home(host, email);
        AnimeStart.tapNavigation(host);
        return AnimeStart.until(host, AccountsActivity.class);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Taps "Earn coins" and lets the rewarded video play; waits (at most 10 s) until the grants are done. */
    private void earn(int times) throws Exception {
        // Each tap plays one rewarded video and starts one grant.
        for (int i = 0; i < times; i++) {
            host.find("earn_coins_action").performClick();
            host.settle(200, 20);
        }
        host.settle(500, 500);
        long end = System.currentTimeMillis() + 10000;
        // Loops until no pool thread is running a task, or until 10 s have passed.
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 && System.currentTimeMillis() < end) {
            host.settle(100, 50);
        }
    }

    @Test
    public void watchingRewardedVideosEarnsCoinsKeptByTheServer() throws Exception {
        openAccounts("coins.earn@example.com");
        // A fresh email starts at 0 coins on the 5-per-day plan.
        assertEquals("0", text("coins_text"));
        assertEquals("5 coins / day", text("membership_coins_view"));
        assertTrue(host.find("adView").isShown());
        earn(2);
        // Two taps give 2 coins, one per video.
        assertEquals("2", text("coins_text"));

        // A second open reloads the count from the server, which kept both grants.
        openAccounts("coins.earn@example.com");
        assertEquals("2", text("coins_text"));
    }

    @Test
    public void aRefusedOrFailingGrantAddsNothingOnTheServerAndEnds() throws Exception {
        openAccounts("coins.refused@example.com");
        // With a wrong secret the server refuses the grant, yet the screen still counts the coin.
        AppConfig.getInstance().setEarnCoinSecret("not-the-secret");
        earn(1);
        assertEquals("1", text("coins_text"));
        // Port 1 on localhost has no listener, so this grant request fails.
        AppConfig.getInstance().setEarnCoinsUrl("http://127.0.0.1:1/coins?");
        earn(1);
        assertEquals("2", text("coins_text"));
        // No grant task is left running after either failure.
        assertEquals(0, ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount());

        openAccounts("coins.refused@example.com");
        // The server kept neither coin, so a fresh open shows 0.
        assertEquals("0", text("coins_text"));
    }

    @Test
    public void startingAMembershipSendsTheActivationAndAsksForARestartButPremiumStaysOff() throws Exception {
        openAccounts("member.start@example.com");
        AnimeStart.click(host, "start_membership");
        // The default choice costs 50 coins; with 0 coins the start is refused.
        assertEquals("50 Coins", text("counts_count_text"));
        AnimeStart.click(host, "start_membership_button");
        assertTrue(host.log.contains("toast Not enough coins for selected days"));

        // 35 coins pay for exactly 7 days at 5 coins a day (7 × 5 = 35), so 6 days is refused by
        // the minimum, not by the cost.
        earn(35);
        AnimeStart.click(host, "start_membership");
        ((TextView) host.find("edit_text")).setText("6");
        AnimeStart.click(host, "start_membership_button");
        assertTrue(host.log.contains("toast You must select atleast 7 Days"));
        AnimeStart.click(host, "start_membership");
        ((TextView) host.find("edit_text")).setText("7");
        AnimeStart.click(host, "start_membership_button");
        host.settle(2000, 300);
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertTrue(host.texts().contains("Please restart the app to activate premium membership"));
        assertEquals("EXIT APP", restart.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        JSONArray recorded = BackendServer.start().recorded("ACTIVATE_MEMBERSHIP");
        // The last recorded ACTIVATE_MEMBERSHIP request must carry this email and the 7 days
        // chosen.
        JSONObject activation = recorded.getJSONObject(recorded.length() - 1);
        assertEquals("member.start@example.com", activation.getString("EMAIL"));
        assertEquals(7, activation.getInt("DAYS"));

        openAccounts("member.start@example.com");
        // After a reopen premium is still off and the start button is shown, since activation
        // waits for a restart.
        assertFalse(ActiveDeviceState.getInstance().isActive());
        assertTrue(host.find("start_membership").isShown());
    }

    @Test
    public void premiumTheServerReportsShowsItsExpiryAndDropsTheAd() throws Exception {
        // Ten days ahead: 10 × 24 × 3600 × 1000 = 864000000 ms.
        long expiry = System.currentTimeMillis() + 10L * 24 * 3600 * 1000;
        BackendServer.start().setPremium("member.premium@example.com", expiry);
        openAccounts("member.premium@example.com");
        assertTrue(ActiveDeviceState.getInstance().isActive());
        assertTrue(host.find("premium_membership_info_container").isShown());
        // The expiry is shown with a leading space in the form dd MMM,yyyy.
        assertEquals(new java.text.SimpleDateFormat(" dd MMM,yyyy").format(new java.util.Date(expiry)),
                text("membership_billing_date_view"));
        assertEquals(View.GONE, host.current().findViewById(com.iridiumgames.animaze.R.id.adView).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(com.iridiumgames.animaze.R.id.start_membership_container).getVisibility());
    }

    @Test
    public void aProgressReplySayingMultipleLoginOpensTheExitDialog() throws Exception {
        // A fixed ANDROID_ID makes the device id that the app reports predictable, so the backend
        // can bind the membership to it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-one");
        String device = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        long expiry = System.currentTimeMillis() + 10L * 24 * 3600 * 1000;
        BackendServer.start().setPremium("member.login@example.com", expiry, device);
        HomeActivity home = AnimeStart.home(host, "member.login@example.com");
        // Saving progress makes the app report it and read the reply; with the membership bound to
        // this device, no dialog may appear.
        unnamed.AnimeDatabaseHelper.getInstance().saveWatchProgress("sky-pirates", "episode-1", 60, false);
        host.settle(2000, 300);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // the membership is now bound to another device than the one this start reported
        BackendServer.start().setPremium("member.login@example.com", expiry, "device-two");
        // The next save gets a reply for the other device.
        unnamed.AnimeDatabaseHelper.getInstance().saveWatchProgress("sky-pirates", "episode-1", 90, false);
        host.settle(2000, 300);
        AlertDialog dialog = HomeActivity.getMultiLoginDialog(home);
        assertTrue(dialog.isShowing());
        assertTrue(host.texts().contains("Multiple login detected!!"));
        assertEquals("EXIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Back does not close the dialog: it stays showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
