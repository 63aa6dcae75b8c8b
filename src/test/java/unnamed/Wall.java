/*
 * Shared helpers that put the app and the test server in the state a start and a log-in leave,
 * then act as other people directly on the server. server loads the server settings, the IP
 * location and the app config in that order. home calls it, resets the app's statics, launches the
 * log-in screen and signs a seeded user in. call, session, person, post and follow make requests
 * as another person, and mine as the signed-in user. row, waitRow, shown and tab find and tap
 * views.
 */
package unnamed;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.evrozo.app.axbits.subactivities.register.RegisterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BackendServer;
import host.Host;

/**
 * Test helper for the wall's jobs: a person who logs in on the log-in screen and reaches the
 * wall's home. The anime config, the wall's server settings and the IP location are loaded first,
 * as the start leaves them; the app's statics that would carry the last test's user are reset.
 */
final class Wall {
    /**
     * The backend returned by the last Host.prepare in server.
     */
    static BackendServer backend;

    private Wall() {
    }

    /**
     * What the start leaves behind before the log-in: the anime config, the wall's server
     * settings and this phone's IP location.
     */
    static void server() throws Exception {
        backend = Host.prepare();
        // The lookup's reply is parsed first and its coordinates are overwritten after, so the
        // phone always sits at the point post uses for new posts.
        IpLocation.getInstance().parse(new JSONObject(RequestEncoder.readUrl("http://ip-api.com/json")));
        // this phone is in Wellington, where only the tests' new people post (far from the seeded posts)
        IpLocation.getInstance().latitude = "-41.29";
        IpLocation.getInstance().longitude = "174.78";
        // ServerConfig is parsed here, before any helper below reads its URLs.
        ServerConfig.parse(JsonDownloader.fetchJson(ServerUrls.urls[0]
                + JsonRequestEncoder.encodeRequest(new JSONObject())).getJSONObject(ResponseKeys.DATA));
        new AppConfig(new JSONObject(AppUtils.readUrlText(AppState.serviceUrl + JsonRequestEncoder.encodeRequest(
                new JSONObject().put("package", "com.iridiumgames.animaze").put("version", 1)))), RuntimeEnvironment.getApplication());
    }

    /** A seeded user logs in on the log-in screen and reaches the wall's home. */
    static Host home(String user, String password) throws Exception {
        server();
        ActiveDeviceState.instance = null;
        ActiveDeviceState.getInstance().update(new JSONObject(AppUtils.readUrlText(AppConfig.getInstance().getAccountStatusUrl()
                + JsonRequestEncoder.encodeRequest(new JSONObject().put("ACTION", "ACCOUNT_STATUS")
                .put("DATA", new JSONObject().put("EMAIL", user + "@example.com"))))));
        // the app's statics that would carry the last test's user, files and feed
        WallState.profileLoaded = false;
        WallState.cacheDir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // Reset through clear, which sets the static field to null by reflection.
        clear(WallLocalStore.class, "instance");
        WallState.postsCountOffset = 0;
        WallState.followingCountOffset = 0;
        for (List<?> list : new List<?>[] {FeedAdapter.postIds, FeedAdapter.entries, FeedAdapter.timestamps,
                NewsFeedAdapter.postIds, NewsFeedAdapter.entries, NewsFeedAdapter.timestamps,
                OwnNewsFeedAdapter.postIds, OwnNewsFeedAdapter.entries, OwnNewsFeedAdapter.timestamps}) {
            list.clear();
        }
        Host host = new Host();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // the last test's home is never destroyed, so its tab fragments stay attached to it
        HomeActivity.homeFragment = new NewsFeedFragment();
        HomeActivity.profileFragment = new ProfileFragment();
        HomeActivity.notificationFragment = new NotificationsFragment();
        HomeActivity.searchFragment = new SearchFragment();
        ((TextView) host.find("login_username")).setText(user);
        ((TextView) host.find("login_password")).setText(password);
        host.find("login_button").performClick();
        // The log-in ends on the home or on WelcomeActivity, matched by simple name; on the latter
        // a tap on ugc_accept is needed before the home opens.
        host.until(() -> host.current() instanceof HomeActivity || host.current().getClass().getSimpleName().equals("WelcomeActivity"));
        if (!(host.current() instanceof HomeActivity)) {
            host.find("ugc_accept").performClick();
            host.until(() -> host.current() instanceof HomeActivity);
        }
        return host;
    }

    /** Another person's request on the server, in that person's session ({ACCESS_ID, AUTH_ID}). */
    static JSONObject call(String url, JSONObject session, JSONObject request) throws Exception {
        // ACCESS_ID and AUTH_ID are put into the caller's own request object; a null session sends
        // it unchanged, as person and serverPost do.
        if (session != null) {
            request.put("ACCESS_ID", session.getString("ACCESS_ID")).put("AUTH_ID", session.getString("AUTH_ID"));
        }
        return JsonDownloader.fetchJson(url + JsonRequestEncoder.encodeRequest(request));
    }

    /** A request of this phone's signed-in user, as the app sends it. */
    static JSONObject mine(String url, JSONObject request) throws Exception {
        // Encodes with RequestEncoder.encode instead of call's JsonRequestEncoder, and adds no
        // session fields.
        return JsonDownloader.fetchJson(url + RequestEncoder.encode(request));
    }

    /** Logs another person in on the server, as their own device would. */
    static JSONObject session(String user, String password) throws Exception {
        // The password goes through RequestEncoder.encodePassword, and the reply's DATA is the
        // session object that call accepts.
        return call(ServerConfig.getBaseUrl(), null, new JSONObject().put("USERNAME", user)
                .put("PASSWORD", RequestEncoder.encodePassword(password))).getJSONObject(ResponseKeys.DATA);
    }

    /** A new person, signed up with Google on their own phone; their session, USER and NAME. */
    static JSONObject person(String fullName) throws Exception {
        // nanoTime makes each username unique, and it also forms the email's local part; USER and
        // NAME are added to the returned session for later lookups.
        String username = "u" + System.nanoTime();
        return call(ServerConfig.getRegisterUrl(), null, new JSONObject().put("ACTION", "REGISTER").put("NAME", fullName)
                .put("EMAIL", username + "@mail.example").put("LOCATION", "NZ").put("USERNAME", username))
                .getJSONObject(ResponseKeys.DATA).put("USER", username).put("NAME", fullName);
    }

    /**
     * A new post of another person in Wellington, with an optional media file uploaded as the app
     * uploads one; its id.
     */
    static String post(JSONObject session, String text, String mediaFile, String extension) throws Exception {
        // The summary is a JSON object encoded in Base64 without line breaks, and the location is
        // the same fixed point server gives the phone.
        JSONObject request = new JSONObject().put("LOCATION", new JSONArray().put("-41.29,174.78,NZ")).put("SUMMARY",
                Base64.encodeToString(new JSONObject().put("SUMMARY", text).toString().getBytes("UTF-8"), Base64.NO_WRAP));
        if (mediaFile != null) {
            // A media post takes three calls: a new attachment id sized to the file, one part
            // carrying all the bytes, then a COMPLETED call naming the extension. Only then is the
            // id put on the post.
            byte[] bytes = Files.readAllBytes(Paths.get("stubs/backend/data/" + mediaFile));
            String id = call(ServerConfig.getApiUrl(), session, new JSONObject().put("MD5", "-").put("SIZE", "" + bytes.length)
                    .put("DOCUMENT_TYPE", extension)).getJSONObject(ResponseKeys.DATA).getString("ATTACHMENT_ID");
            call(ServerConfig.getUploadFileUrl(), session, new JSONObject().put("ATTACHMENT_ID", id).put("PART_NO", "1")
                    .put("FLAG", "NORMAL").put("SIZE", "" + bytes.length).put("DATA", Base64.encodeToString(bytes, Base64.NO_WRAP)));
            call(ServerConfig.getUploadFileUrl(), session, new JSONObject().put("ATTACHMENT_ID", id).put("COMPLETED", extension));
            request.put("ATTACHMENT_ID", id);
        }
        return call(ServerConfig.getListUrl(), session, request).getJSONObject(ResponseKeys.DATA).getString("POST_ID");
    }

    /** That person follows the user on the server. */
    static void follow(JSONObject session, String user) throws Exception {
        call(ServerConfig.getFollowActionUrl(), session, new JSONObject().put("ACTION", "FOLLOW").put("FOLLOW_TYPE", "USER").put("ID", user));
    }

    /** The post as the server now has it. */
    static JSONObject serverPost(String id) throws Exception {
        return call(ServerConfig.getPostInfoUrl(), null, new JSONObject().put("POST_ID", id)).getJSONObject(ResponseKeys.DATA);
    }

    /** Waits for the shown list row holding this text. */
    static View waitRow(Host host, String text) throws Exception {
        // row runs again after the wait, so the returned view is the one shown now.
        host.until(() -> row(host, text) != null);
        return row(host, text);
    }

    /** Taps a tab of the wall's home by its title. */
    static void tab(Host host, String title) throws Exception {
        ((View) host.find("\"" + title + "\"").getParent()).performClick();
        // Settles briefly so the tab's content shows before the caller looks for rows.
        host.settle(300, 100);
    }

    /**
     * Sets a static field to null by reflection, so private fields can be reset too.
     */
    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The shown list row holding this text (on a popup first, then on the screen), or null. */
    static View row(Host host, String text) {
        // The top view is searched first, so a popup's rows win over the screen behind it.
        View found = row(host.top(), text, null);
        return found != null ? found : row(host.current().getWindow().getDecorView(), text, null);
    }

    /**
     * Depth-first search that carries the nearest list row down the tree. A view whose parent is
     * an AdapterView becomes the row, and a TextView whose whole text equals the one sought
     * returns that row. Hidden subtrees are skipped, and text outside any row never matches.
     */
    private static View row(View view, String text, View row) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getParent() instanceof AdapterView) {
            row = view;
        }
        if (row != null && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return row;
        }
        // The loop condition checks for ViewGroup on every pass, so a leaf view runs no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text, row);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Treats IllegalStateException from find as not shown; a found view counts even if hidden,
     * unlike WallPostsTest.shown.
     */
    static boolean shown(Host host, String what) {
        try {
            return host.find(what) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
