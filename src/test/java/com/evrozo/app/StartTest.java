/*
 * Robolectric tests that drive the real screens through Host, which launches activities, finds
 * views and records screens, toasts, intents and services in host.log for await to poll. Every
 * test starts from what setUp resets: Firebase is signed out, static flags and shared content are
 * cleared, and the Navigator terms flag is forced false through reflection. The requests go to a
 * local BackendServer whose app status a test may change; tearDown puts status 3 back so no change
 * leaks into the next test. The private helpers chain into the start flows, from the Google
 * sign-in through the wall's terms to a stored or typed session.
 */
package com.evrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.net.Uri;
import android.support.v4.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.evrozo.app.axbits.subactivities.register.RegisterActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import backend.BackendServer;
import host.Host;
import unnamed.ActiveDeviceState;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.FeedAdapter;
import unnamed.IpLocation;
import unnamed.JsonDownloader;
import unnamed.JsonRequestEncoder;
import unnamed.MonthlyFeesStore;
import unnamed.Navigator;
import unnamed.NewPostFragment;
import unnamed.NewsFeedFragment;
import unnamed.NotificationItem;
import unnamed.ServerConfig;
import unnamed.UserSession;
import unnamed.WallLocalStore;
import unnamed.WallNotification;
import unnamed.WallState;

/**
 * The start: the launcher, the anime start-up, the wall's start-up (manifest, signature, status),
 * the terms, log-in or register, the profile load and the home, and a share into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /** What a fresh process has: nobody signed in, terms not yet agreed, no profile, no share. */
    @Before
    public void setUp() throws Exception {
        // The returned backend is the one the app's requests reach; tests change its replies
        // through it.
        backend = Host.prepare();
        FirebaseAuth.getInstance().signOut();
        // Nulled so no helper instance from an earlier test carries over.
        AnimeDatabaseHelper.contextInstance = null;
        AppState.debugMode = false;
        WallState.profileLoaded = false;
        WallState.sharedText = WallState.sharedPath = WallState.sharedUri = null;
        // termsAgreed is private, so it is reached by reflection; null is the target because the
        // field is static.
        Field termsAgreed = Navigator.class.getDeclaredField("termsAgreed");
        termsAgreed.setAccessible(true);
        termsAgreed.setBoolean(null, false);
    }

    @After
    public void tearDown() throws Exception {
        // Status 3 is restored after every test because updateStatus... leaves it at 0.
        backend.setAppStatus(3);
    }

    private void type(String view, String text) {
        ((TextView) host.find(view)).setText(text);
    }

    private void click(String view) {
        host.find(view).performClick();
    }

    private void await(String line) throws Exception {
        // host.await gives false after 10000 ms without the line; the message then prints the
        // whole log.
        assertTrue("no " + line + " in " + host.log, host.await(line, 10000));
    }

    private static String unique(String prefix) {
        // nanoTime in base 36 keeps names short and distinct between runs against the same
        // backend, whose registrations persist.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** Signs in on the shown launcher through the Google account screen; the start-up screen opens. */
    private void signIn(String email, String name) throws Exception {
        click("sign_in_button");
        await("screen SignInScreen");
        // These views are named by their quoted label, unlike the plain ids used elsewhere.
        type("\"E-mail address\"", email);
        type("\"Name\"", name);
        click("\"Sign in\"");
        await("screen MainActivity");
    }

    /** The wall starts (manifest read) and shows its terms. */
    private void wall(Intent intent) throws Exception {
        // setClass keeps the intent's action, type and extras, so a share intent passed in reaches
        // the wall unchanged.
        host.launch(intent.setClass(app, com.evrozo.app.axbits.MainActivity.class));
        await("screen WelcomeActivity");
    }

    /** A user of the social service, registered there by another device: its session. */
    private JSONObject register(String username) throws Exception {
        JSONObject request = new JSONObject().put("ACTION", "REGISTER").put("EMAIL", username + "@example.com")
                .put("NAME", username).put("USERNAME", username);
        // Registers with the server directly, not through the app's screens, and returns the
        // reply's DATA object, from which storeSession reads ACCESS_ID and AUTH_ID.
        return JsonDownloader.fetchJson(ServerConfig.getRegisterUrl() + JsonRequestEncoder.encodeRequest(request)).getJSONObject("DATA");
    }

    private SharedPreferences wallPrefs() {
        return app.getSharedPreferences("axbits", Context.MODE_PRIVATE);
    }

    /** A returning user: the session of an earlier log-in is stored. */
    private void storeSession(String username) throws Exception {
        JSONObject session = register(username);
        // commit writes synchronously, so the keys exist before the wall reads them after the
        // terms are accepted.
        wallPrefs().edit().putString("access_id", session.getString("ACCESS_ID"))
                .putString("auth_id", session.getString("AUTH_ID")).commit();
    }

    private void logIn(String username, String password) {
        type("login_username", username);
        type("login_password", password);
        click("login_button");
    }

    // ---- 1. sign in ----

    @Test
    public void signInWithGoogleStoresTheAccountAndOpensTheStartUp() throws Exception {
        host.launch(new Intent(app, GoogleSignInActivity.class).setAction(Intent.ACTION_MAIN));
        // Tapping the terms link first puts its VIEW intent into the log, which is checked after
        // the sign-in.
        click("welcome_tos_privacy_url");
        signIn("gina@example.com", "Gina");
        assertTrue(host.log.contains("intent android.intent.action.VIEW http://docs.example/legal/tos.html"));
        assertEquals("gina@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("gina@example.com", AppState.userEmail);
        assertEquals("Gina", AppState.userName);
        // The launcher closes itself once the account is stored.
        assertTrue(host.log.contains("closed GoogleSignInActivity"));
        await("screen WelcomeActivity");
    }

    /** A notification tap reaches the launcher with its extras; a signed-in user goes straight on. */
    @Test
    public void launchWithNotificationExtrasStoresItAndSkipsTheSignInWhenSignedIn() throws Exception {
        host.launch(new Intent(app, GoogleSignInActivity.class).setAction(Intent.ACTION_MAIN));
        signIn("hana@example.com", "Hana");
        await("screen WelcomeActivity");
        // Cleared so that the check for SignInScreen only sees the second launch.
        host.log.clear();
        host.launch(new Intent(app, GoogleSignInActivity.class).putExtra("MESSAGE", "Episode 4 is out")
                .putExtra("TITLE", "Sky Pirates").putExtra("ACTION", "OPEN_ANIME").putExtra("DATA", "sky-pirates"));
        await("screen MainActivity");
        assertFalse(host.log.contains("screen SignInScreen"));
        // get(0) relies on this being the only notification stored in this test's database.
        NotificationItem stored = AnimeDatabaseHelper.getInstance(app).getNotifications().get(0);
        assertEquals("Episode 4 is out", stored.message);
        assertEquals("Sky Pirates", stored.title);
        assertEquals("sky-pirates", stored.data);
        await("screen WelcomeActivity");
    }

    // ---- 2. the anime start-up ----

    @Test
    public void animeStartUpLoadsConfigStatusAndListsThenOpensTheWallWithTheExtras() throws Exception {
        // Set directly, with no sign-in step before the splash.
        AppState.userEmail = "ivy@example.com";
        MainActivity splash = (MainActivity) host.launch(new Intent(app, MainActivity.class)
                .putExtra("OPEN", "READ_NOTIFICATIONS").putExtra("DATA", "sky-pirates"));
        await("toast Contact app admin team if you have queries");
        await("service ReadMasterManifestService");
        // Full progress shows the splash finished every load step before it handed over.
        assertEquals(100, splash.progressBar.getProgress());
        assertTrue(AppState.recentList.size() > 0 && AppState.animeList.size() > 0 && AppState.hotList.size() > 0);
        assertTrue(AppConfig.getInstance().getAccountStatusUrl().startsWith("http://127.0.0.1:"));
        assertEquals(5, MonthlyFeesStore.getInstance().getCoinsPerDay());
        assertFalse(ActiveDeviceState.getInstance().isActive());
        // Each stack entry's get() yields a launched activity; the wall MainActivity found here is
        // the one the splash started.
        Activity wall = host.stack.stream().map(c -> (Activity) c.get())
                .filter(a -> a instanceof com.evrozo.app.axbits.MainActivity).findFirst().get();
        // The splash forwards its OPEN and DATA extras to the wall unchanged.
        assertEquals("READ_NOTIFICATIONS", wall.getIntent().getStringExtra("OPEN"));
        assertEquals("sky-pirates", wall.getIntent().getStringExtra("DATA"));
        await("screen WelcomeActivity");
    }

    // ---- 3. the wall's start-up ----

    @Test
    public void wallStartUpReadsLocationAndManifestChecksTheSignatureAndGoesOn() throws Exception {
        // Cleared so the wall has to look the location up again; the backend's answer must be JP.
        IpLocation.getInstance().countryCode = null;
        wall(new Intent());
        assertEquals("JP", IpLocation.getInstance().getCountryCode());
        assertTrue(ServerConfig.getRegisterUrl().startsWith("http://127.0.0.1:"));
        assertTrue(WallState.appEnabled);
        // No alert dialog was ever shown: the status and signature checks both passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The wall starts and stops at a dialog. */
    private AlertDialog dialogAtWallStart() throws Exception {
        host.launch(new Intent(app, com.evrozo.app.axbits.MainActivity.class));
        host.settle(3000, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void updateStatusShowsTheUpdateDialogOptionalOrForced() throws Exception {
        // With status 1 the dialog stays cancelable and its negative button leads on to the terms.
        backend.setAppStatus(1);
        AlertDialog optional = dialogAtWallStart();
        assertTrue(shadowOf(optional).isCancelable());
        assertTrue(host.texts().contains("A new version is available"));
        optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(500, 200);
        assertTrue(host.log.contains("intent android.intent.action.VIEW " + ServerConfig.getUpdateUrl()));
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("screen WelcomeActivity");

        // statuses 0 and 2 disable the app: no LATER, no way past the dialog
        backend.setAppStatus(0);
        AlertDialog forced = dialogAtWallStart();
        // Each start builds a new dialog, so the forced one is a different object from the
        // optional one.
        assertNotEquals(optional, forced);
        assertFalse(shadowOf(forced).isCancelable());
        // The negative button is hidden, not removed, and the dialog cannot be cancelled, so the
        // positive button is the only one left.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, forced.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertFalse(WallState.appEnabled);
    }

    @Test
    public void anotherSigningCertificateShowsTheTamperDialogAndGoesNoFurther() throws Exception {
        // The package's signatures are replaced by a single different one, so the app's signature
        // check no longer matches.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201")};
        AlertDialog tamper = dialogAtWallStart();
        assertFalse(shadowOf(tamper).isCancelable());
        assertTrue(host.texts().contains("App modified"));
        assertEquals("Download from authorized store", tamper.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The tamper dialog stops the start-up before the terms screen is ever shown.
        assertFalse(host.log.contains("screen WelcomeActivity"));
    }

    // ---- 4. terms ----

    @Test
    public void acceptingTheTermsStoresItAndOpensTheLogIn() throws Exception {
        wall(new Intent());
        // Decline is only checked for a listener; pressing it is not tested.
        assertTrue(host.find("ugc_decline").hasOnClickListeners());
        click("ugc_accept");
        await("screen RegisterActivity");
        // The agreement is stored in the same prefs file that holds the session keys.
        assertTrue(wallPrefs().getBoolean("tos_agreement", false));
        assertTrue(host.log.contains("closed WelcomeActivity"));
    }

    // ---- 5. log in or register ----

    @Test
    public void googleAccountWithoutUserNameRegistersAFreeOneAndGoesOn() throws Exception {
        // A fresh name each run, so the final register step cannot collide with a name left on the
        // backend.
        String username = unique("reg");
        wall(new Intent());
        click("ugc_accept");
        await("screen RegisterActivity");
        click("sign_in_button");
        await("screen SignInScreen");
        type("\"E-mail address\"", username + "@mail.example");
        type("\"Name\"", "Reg Example");
        click("\"Sign in\"");
        await("closed SignInScreen");
        host.settle(3000, 800);
        assertTrue(host.find("getUserNameContainer").isShown());
        // Three tries in order: 2 characters, which is below the 3-character minimum; a name the
        // backend already has; then the unique one.
        type("login_username", "ab");
        click("register_button");
        await("toast Username must be at least 3 characters");
        type("login_username", "alice");
        click("register_button");
        await("toast Username already taken, Please try again with Other name");
        type("login_username", username);
        click("register_button");
        await("screen HomeActivity");
        // Registration must store an access_id; the default "NULL" would mean none was written.
        assertNotEquals("NULL", wallPrefs().getString("access_id", "NULL"));
        assertEquals(username, UserSession.getSession().getUsername());
        assertEquals("Reg Example", UserSession.getSession().getFullName());
    }

    @Test
    public void passwordLogInRefusesAdminAndAWrongPasswordThenLogsIn() throws Exception {
        wall(new Intent());
        click("ugc_accept");
        await("screen RegisterActivity");
        // First a username the app refuses outright, then a known user with a wrong password, then
        // the right password.
        logIn("admin1", "secret");
        await("toast NOT A VALID USERNAME");
        logIn("carol", "wrong-pass");
        await("toast Wrong username or password");
        host.settle(2000, 500);
        Activity screen = host.current();
        assertTrue(screen instanceof RegisterActivity);
        // The window must not keep FLAG_NOT_TOUCHABLE after the failure, or the next attempt could
        // not be entered.
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A failed log-in must not stack a second RegisterActivity.
        assertEquals(1, host.stack.stream().filter(c -> c.get() instanceof RegisterActivity).count());
        logIn("carol", "carol-pass1");
        await("screen HomeActivity");
        assertEquals("carol", UserSession.getSession().getUsername());
        // The user's follow list is loaded into the local store as part of the log-in.
        assertTrue(WallLocalStore.getInstance().isFollowing("alice"));
    }

    // ---- 6. profile load, home, poller, clean-up ----

    @Test
    public void storedSessionLoadsTheProfileAndOpensTheHomeWithItsServices() throws Exception {
        File old = new File(app.getFilesDir(), "old.jpg");
        File fresh = new File(app.getFilesDir(), "fresh.jpg");
        new FileOutputStream(old).close();
        new FileOutputStream(fresh).close();
        // Backdated by 2 × 86400000 ms, i.e. two days, while fresh keeps the current time; the
        // clean-up must delete only old.
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        wall(new Intent());
        String username = unique("pro");
        // Stored before the terms are accepted, so accepting goes straight to the profile load and
        // the home instead of the log-in screen.
        storeSession(username);
        click("ugc_accept");
        await("screen HomeActivity");
        HomeActivity home = (HomeActivity) host.current();
        assertEquals(username, UserSession.getSession().getUsername());
        assertEquals(4, home.tabLayout.getTabCount());
        assertEquals(0, home.tabLayout.getSelectedTabPosition());
        assertTrue(home.currentFragment instanceof NewsFeedFragment);
        await("service DeleteOlderFilesService");
        host.settle(500, 200);
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        // another user follows this one: the poller brings the notification
        JSONObject follower = register(unique("fol"));
        // The follower's session is copied through its string form, then given the target ID and
        // the FOLLOW action, making a request as the follower.
        JsonDownloader.fetchJson(ServerConfig.getFollowActionUrl() + JsonRequestEncoder.encodeRequest(new JSONObject(follower.toString())
                .put("ID", username).put("ACTION", "FOLLOW")));
        // Polls for up to 8 s in 200 ms settles, because the notification comes through the app's
        // poller on its own schedule.
        long end = System.currentTimeMillis() + 8000;
        boolean arrived = false;
        while (!arrived && System.currentTimeMillis() < end) {
            host.settle(200, 0);
            for (WallNotification n : WallLocalStore.getInstance().getNotifications()) {
                // A notification counts only if its action starts with the follower's "fol"
                // prefix.
                arrived |= n.text.endsWith("started following you") && n.action.startsWith("fol");
            }
        }
        assertTrue(arrived);

        // connectivity changes are toasted while the home runs
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("toast Network connected");
    }

    /** A network error while loading the profile is retried (its toast on the main thread). */
    @Test
    public void profileLoadRetriesAfterANetworkError() throws Exception {
        wall(new Intent());
        storeSession(unique("net"));
        // the network goes down: every request, also to 127.0.0.1, goes to a closed port
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 takes a free port; closing it at once leaves a port nothing listens
        // on.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            click("ugc_accept");
            await("toast Unable to connect to server, Trying again in 5 seconds..");
        } finally {
            // With the proxy settings restored, the next retry reaches the backend and the home
            // opens.
            System.clearProperty("http.nonProxyHosts");
            System.setProperty("http.proxyPort", port);
        }
        await("screen HomeActivity");
    }

    /** A failed location lookup leaves no coordinates: the feed looks them up again, no NPE loop. */
    @Test
    public void feedLoadsAfterAFailedLocationLookup() throws Exception {
        wall(new Intent());
        IpLocation.getInstance().latitude = null;
        IpLocation.getInstance().longitude = null;
        // Emptied so that a non-empty list afterwards proves this run loaded posts.
        FeedAdapter.postIds.clear();
        // A one-element array lets the anonymous receiver write the code it gets; 0 means no
        // result yet.
        final int[] code = {0};
        // With a null handler the result is delivered on whichever thread sends it.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
            }
        };
        // The service is built and started directly, with start id 1, rather than through the app.
        Robolectric.buildService(GetNewsFeedListService.class, new Intent(app, GetNewsFeedListService.class)
                .putExtra("RESULT_RECEIVER", receiver)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 4000;
        while (code[0] == 0 && System.currentTimeMillis() < end) {
            host.settle(100, 0);
        }
        // The code must be 1100; a 0 would mean 4 s passed with no result.
        assertEquals(1100, code[0]);
        // The coordinates were looked up again, so the latitude is set once more.
        assertEquals("35.6895", IpLocation.getInstance().getLatitude());
        assertFalse(FeedAdapter.postIds.isEmpty());
    }

    // ---- 7. a share into the app ----

    @Test
    public void sharedTextReachesTheNewPostScreenOnceTheHomeIsOpen() throws Exception {
        // granted on an earlier run: the new-post screen asks for nothing
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The share comes before any log-in; the text waits in WallState.sharedText until the
        // new-post screen takes it.
        wall(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this"));
        storeSession(unique("sha"));
        click("ugc_accept");
        await("screen HomeActivity");
        host.settle(1000, 300);
        assertTrue(host.find("new_post_edit_text").isShown());
        assertEquals("Look at this", NewPostFragment.instance.editText.getText().toString());
        // The new-post screen clears the shared text after using it, so it is not inserted a
        // second time.
        assertNull(WallState.sharedText);

        // an image shared while the home is open: the wall starts again and the new post has it
        File image = new File(app.getCacheDir(), "shared.png");
        // Copied into the cache dir so that Uri.fromFile gives a file URI the app can read.
        java.nio.file.Files.copy(new File("stubs/backend/data/images/avatar-bob.png").toPath(), image.toPath());
        host.log.clear();
        host.launch(new Intent(Intent.ACTION_SEND).setClass(app, com.evrozo.app.axbits.MainActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
        // The running home receives the share as a new intent; the count below checks that no
        // second home was launched.
        await("new intent HomeActivity");
        await("service GetNewAttachmentID");
        assertTrue(NewPostFragment.instance.filePath.endsWith(".png"));
        // The file the new post points to must have the shared image's length.
        assertEquals(image.length(), new File(NewPostFragment.instance.filePath).length());
        assertEquals(1, host.stack.stream().filter(c -> c.get() instanceof HomeActivity).count());
    }
}
