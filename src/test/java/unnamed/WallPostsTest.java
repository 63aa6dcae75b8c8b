/*
 * Runs the wall's jobs end to end against the test server as a newly registered user, then checks
 * the rules the uploads and the feed rely on. signIn registers a unique user, stores its ids in
 * AppPrefs and UserSession and resets the wall's statics. Each test then opens the home through
 * MainActivity with home, acts through click, type, pick and choose, and compares what the feed
 * shows with what the server holds via postInfo, account and download. close finishes and destroys
 * every launched screen so the next test starts without them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.os.ResultReceiver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrozo.app.axbits.MainActivity;
import com.evrozo.app.axbits.intentservices.NewPostService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.WelcomeActivity;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animaze.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import host.Host;

/**
 * The wall's home, each job used as a person does, with a new user of its own signed in: the feed,
 * new posts with text, photos and videos, shares from other apps, the profile picture, deleting a
 * post; then the rules the uploads and the feed rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WallPostsTest {

    /**
     * Granted in signIn for every test; the permission test denies them all first and expects them
     * to be asked for in four groups.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new user signed in as AuthService and ReadProfileService leave it; the wall's state reset. */
    @Before
    public void signIn() throws Exception {
        Host.prepare();
        ServerConfig.parse(JsonDownloader.fetchJson(ServerUrls.urls[0]
                + JsonRequestEncoder.encodeRequest(new JSONObject())).getJSONObject("DATA"));
        // A base-36 nanoTime suffix makes every test's user new, so no test sees another's posts
        // as its own.
        String me = "wall" + Long.toString(System.nanoTime(), 36);
        JSONObject session = JsonDownloader.fetchJson(ServerConfig.getRegisterUrl() + JsonRequestEncoder.encodeRequest(
                new JSONObject().put("ACTION", "REGISTER").put("EMAIL", me + "@example.com").put("NAME", "Wall " + me)
                        .put("USERNAME", me).put("LOCATION", "JP"))).getJSONObject("DATA");
        new AppPrefs(app).setAccessId(session.getString("ACCESS_ID"));
        new AppPrefs(app).setAuthId(session.getString("AUTH_ID"));
        UserSession.getInstance().parse(JsonDownloader.fetchJson(ServerConfig.getAccountUrl()
                + JsonRequestEncoder.encodeRequest(session)).getJSONObject("DATA"));
        // profileLoaded is set and the shared and upload state cleared, so a share or an upload
        // from an earlier test does not carry into this one.
        WallState.profileLoaded = true;
        WallState.cacheDir = app.getCacheDir().getAbsolutePath();
        WallState.sharedText = WallState.sharedPath = WallState.sharedUri = null;
        WallState.uploadState = 0;
        WallState.preparing = false;
        for (List<?> list : new List<?>[] {FeedAdapter.postIds, FeedAdapter.entries, FeedAdapter.timestamps,
                OwnNewsFeedAdapter.postIds, OwnNewsFeedAdapter.entries, OwnNewsFeedAdapter.timestamps}) {
            list.clear();
        }
        // Granted last; a test that needs them refused denies them itself.
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** The screens close, as they do before the next start of the app. */
    @After
    public void close() {
        // Walks the stack from the top down, finishing each activity before driving it through
        // pause, stop and destroy.
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            host.stack.get(i).get().finish();
            host.stack.get(i).pause().stop().destroy();
        }
    }

    // ---- the jobs

    @Test
    public void feedShowsNearbyPostsNewestFirstRefreshesAndLoadsTheNextPageAtTheEnd() throws Exception {
        home();
        // A point away from the seeded posts, where the first refresh must show no_new_posts.
        location(-50, -150);
        HomeActivity.homeFragment.onRefresh();
        host.settle(3000, 800);
        assertTrue(host.find("no_new_posts").isShown());
        // Twelve posts make two pages: the refresh fills ten, and selecting row 9 loads the other
        // two.
        for (int i = 1; i <= 12; i++) {
            post("Pacific " + i);
        }
        HomeActivity.homeFragment.onRefresh();
        host.until(() -> FeedAdapter.postIds.size() == 10);
        assertFalse(shown("no_new_posts"));
        host.until(() -> host.texts().contains("Pacific 12") && host.texts().contains("Pacific 11"));
        // Newest first: Pacific 12, posted last, must come before Pacific 11 in host.texts().
        assertTrue(host.texts().indexOf("Pacific 12") < host.texts().indexOf("Pacific 11"));

        ListView list = (ListView) host.find("news_feed_scroll_list_view");
        list.setSelection(9);
        host.until(() -> FeedAdapter.postIds.size() == 12);
        list.setSelection(11);
        host.until(() -> host.texts().contains("Pacific 1"));
        // at the end of the feed the server has no further page: no more requests after that one
        host.settle(2000, 1000);
        // The request count is taken once the last page is in, then compared after a further
        // settle; any extra request would raise it.
        int asked = count("service GetNewsFeedListService");
        host.settle(1500, 1500);
        assertEquals(asked, count("service GetNewsFeedListService"));
    }

    @Test
    public void textPostGoesToTheTopOfFeedAndOwnProfileSubscribesAndCloses() throws Exception {
        home();
        post("An earlier post");
        click("\"Profile\"");
        host.until(() -> OwnNewsFeedAdapter.postIds.size() >= 1);
        click("\"Feed\"");
        click("news_feed_post_text_view");
        // A text of only spaces must not start NewPostService, so its count of log lines stays the
        // same.
        type("new_post_edit_text", "   ");
        int posts = count("service NewPostService");
        click("new_post_submit1");
        assertEquals(posts, count("service NewPostService"));

        type("new_post_edit_text", "Hello from the wall");
        click("new_post_submit1");
        host.until(() -> shown("news_feed_post_text_view"));
        // After submit, the new post is first in both the feed's and the own profile's lists with
        // the same id, and the phone is subscribed to POST_ plus that id.
        String id = FeedAdapter.postIds.getFirst();
        assertEquals("Hello from the wall", text(FeedAdapter.entries.getFirst()));
        assertEquals(id, OwnNewsFeedAdapter.postIds.getFirst());
        assertEquals(id, OwnNewsFeedAdapter.entries.getFirst().getPostId());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("POST_" + id));
        // The server's copy is checked too: its SUMMARY_URL must lead to the same text.
        assertEquals("Hello from the wall", summary(postInfo(id)));

        click("\"Profile\"");
        host.until(() -> host.texts().contains("An earlier post"));
        assertTrue(host.texts().indexOf("Hello from the wall") < host.texts().indexOf("An earlier post"));
    }

    @Test
    public void photoFromThePickerUploadsExactlyAndShowsInTheFeed() throws Exception {
        home();
        byte[] photo = png(70, 60);
        click("news_feed_post_text_view");
        pick("beach.png", photo);
        host.until(() -> shown("new_post_success_button"));
        type("new_post_edit_text", "At the beach");
        click("new_post_submit1");
        host.until(() -> "At the beach".equals(text(FeedAdapter.entries.getFirst())));

        MediaItem media = FeedAdapter.entries.getFirst().getMedia();
        assertTrue(media.isImage());
        // The thumb URL must return exactly the picked bytes, and the download URL must match what
        // the server stores for the post.
        assertArrayEquals(photo, download(media.getThumbUrl()));
        assertEquals(media.getDownloadUrl(), postInfo(FeedAdapter.postIds.getFirst()).getJSONObject("MEDIA").getString("DOWNLOAD_URL"));
        // The feed list's first child is this post, and its image view must get a drawable once
        // loading ends.
        final ImageView image = (ImageView) ((ListView) host.find("news_feed_scroll_list_view")).getChildAt(0).findViewById(R.id.feedImage1);
        host.until(() -> image.getDrawable() != null);
    }

    @Test
    public void photoFromTheCameraOpensTheNewPostAndUploads() throws Exception {
        HomeActivity home = home();
        byte[] photo = png(50, 40);
        click("direct_camera_view");
        // The camera tap starts an image capture for result; the test writes the photo to its
        // EXTRA_OUTPUT URI and returns RESULT_OK.
        IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        host.until(() -> shown("new_post_success_button"));
        click("new_post_submit1");
        host.until(() -> FeedAdapter.entries.getFirst().getMedia() != null);
        assertArrayEquals(photo, download(FeedAdapter.entries.getFirst().getMedia().getThumbUrl()));
    }

    @Test
    public void videoUploadsItsFrameAsTheStillAndItsBytesAsTheFile() throws Exception {
        home();
        // Random bytes from seed 8, so every run uploads the same clip.
        byte[] video = new byte[5000];
        new Random(8).nextBytes(video);
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4").getPath();
        Host.decodableVideo(path);
        click("news_feed_post_text_view");
        pick("Movies/clip.mp4", video);
        host.until(() -> shown("new_post_success_button"));
        click("new_post_submit1");
        host.until(() -> FeedAdapter.entries.getFirst().getMedia() != null);

        MediaItem media = FeedAdapter.entries.getFirst().getMedia();
        assertFalse(media.isImage());
        // For a video the thumb URL returns the file's own bytes and the download URL returns
        // something non-empty; the row shows a play button.
        assertArrayEquals(video, download(media.getThumbUrl()));
        assertTrue(download(media.getDownloadUrl()).length > 0);
        assertTrue(shown("feed_image_view_play_button"));
    }

    @Test
    public void shareFromAnotherAppOpensTheNewPostFilledWithItAndTheAlertsTab() throws Exception {
        AppConfig.instance = null; // a share starts the wall without the anime start-up
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shared.png");
        write(shared, png(40, 30));
        home(new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_TEXT, "Look at this").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        host.until(() -> shown("new_post_success_button"));
        assertEquals("Look at this", ((TextView) host.find("new_post_edit_text")).getText().toString());
        click("new_post_submit1");
        host.until(() -> "Look at this".equals(text(FeedAdapter.entries.getFirst())));
        // png(40, 30) is built again here; it equals the shared file's bytes because png seeds its
        // pixels from the size.
        assertArrayEquals(png(40, 30), download(FeedAdapter.entries.getFirst().getMedia().getThumbUrl()));
        click("\"Alerts\"");
        assertTrue(shown("notifications_list"));
    }

    @Test
    public void profilePictureFromTheGalleryUploadsAndTheHeaderShowsIt() throws Exception {
        home();
        byte[] photo = png(64, 64);
        // The picture goes on the device under a name the gallery list shows, and choose picks it
        // by that name.
        Host.put("me.png", photo);
        click("\"Profile\"");
        click("profile_pic");
        click("gallery");
        choose("me.png");
        // The URL leaves its default avatar once the upload ends; it must then serve the exact
        // bytes and match the account's PROFILE_BIG_URL.
        host.until(() -> !UserSession.getInstance().getProfilePicUrl().contains("avatar-default"));
        String picture = UserSession.getInstance().getProfilePicUrl();
        assertArrayEquals(photo, download(picture));
        assertEquals(picture, account().getString("PROFILE_BIG_URL"));
        // The attachment id is the last path segment without its extension, e.g. /files/abc.png
        // gives abc; it must be inactive once the picture is set.
        String id = picture.substring(picture.lastIndexOf('/') + 1, picture.lastIndexOf('.'));
        assertFalse(WallState.isActive(id));
        assertFalse(shown("new_post_image_preview"));
    }

    @Test
    public void ownPostIsDeletedFromItsMenuListsAndServer() throws Exception {
        home();
        // Moves to another spot before posting, so the refresh returns this post as the newest.
        location(-50, -90);
        post("Soon gone");
        HomeActivity.homeFragment.onRefresh();
        host.until(() -> host.texts().contains("Soon gone"));
        String id = FeedAdapter.postIds.getFirst();
        click("post_options");
        click("delete_post");
        click("\"YES\"");
        host.until(() -> host.log.contains("toast Deleted successfully!!"));
        assertFalse(FeedAdapter.postIds.contains(id));
        // The server answers FAILURE for the id, so the post is gone there too.
        assertEquals("FAILURE", JsonDownloader.fetchJson(ServerConfig.getPostInfoUrl()
                + RequestEncoder.encode(new JSONObject().put("POST_ID", id))).getString("STATUS"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void uploadQueuedForACancelledAttachmentEndsAndSendsNothing() throws Exception {
        home();
        File file = new File(app.getCacheDir(), "late.png");
        write(file, png(30, 30));
        // The attachment is made as the signed-in user with the app's encoding; the service then
        // has 8 seconds on its own thread to end.
        String id = JsonDownloader.fetchJson(ServerConfig.getApiUrl() + RequestEncoder.encode(new JSONObject()
                .put("MD5", "x").put("SIZE", String.valueOf(file.length())).put("DOCUMENT_TYPE", ".png")))
                .getJSONObject("DATA").getString("ATTACHMENT_ID");
        Codes answers = new Codes();
        final Intent upload = new Intent(app, UploadFileService.class).putExtra("FILE_PATH", file.getPath())
                .putExtra("ATTACHMENT_ID", id).putExtra("RESULT_RECEIVER", answers);
        final UploadFileService service = Robolectric.buildService(UploadFileService.class).create().get();
        // onHandleIntent runs directly on a plain thread, so join can time it out, and a worker
        // still alive fails the test.
        Thread worker = new Thread(() -> service.onHandleIntent(upload));
        worker.start();
        worker.join(8000);
        assertFalse("the upload waits for ever on its thumbnail", worker.isAlive());
        // No result code reached the receiver for this attachment.
        assertTrue(answers.codes.isEmpty());
    }

    @Test
    public void failedUploadGivesTheScreenItsAttachControlsBackAndTextStillPosts() throws Exception {
        home();
        byte[] video = new byte[3000];
        new Random(3).nextBytes(video);
        click("news_feed_post_text_view");
        // Random bytes under an .mp4 name: the attach control must come back with no preview, and
        // the text alone still posts with no media.
        pick("Movies/broken.mp4", video);
        host.until(() -> shown("action_post_image_video"));
        assertFalse(shown("new_post_image_preview"));
        type("new_post_edit_text", "Text after a failed video");
        click("new_post_submit1");
        host.until(() -> "Text after a failed video".equals(text(FeedAdapter.entries.getFirst())));
        assertEquals(null, FeedAdapter.entries.getFirst().getMedia());
    }

    @Test
    public void retryUploadsTheFileAgainUnderANewAttachment() throws Exception {
        home();
        byte[] photo = png(40, 40);
        click("news_feed_post_text_view");
        pick("again.png", photo);
        host.until(() -> shown("new_post_success_button"));
        // The first id is kept to check that retry asks for a new one and that the first is no
        // longer active.
        final String first = NewPostFragment.instance.attachmentId;
        click("new_post_retry_button");
        host.until(() -> NewPostFragment.instance.attachmentId != null && !first.equals(NewPostFragment.instance.attachmentId)
                && shown("new_post_success_button"));
        assertFalse(WallState.isActive(first));
        click("new_post_submit1");
        host.until(() -> FeedAdapter.entries.getFirst().getMedia() != null);
        assertNotEquals(first, FeedAdapter.entries.getFirst().getMedia().getId());
        assertArrayEquals(photo, download(FeedAdapter.entries.getFirst().getMedia().getThumbUrl()));
    }

    @Test
    public void profileListReachingItsEndDoesNotCancelTheProfilePictureUpload() throws Exception {
        HomeActivity home = home();
        post("Only post");
        click("\"Profile\"");
        host.until(() -> OwnNewsFeedAdapter.postIds.size() >= 1);
        File picture = new File(app.getCacheDir(), "profile.png");
        write(picture, png(32, 32));
        // The home gets a RESULT_OK result carrying the picture's path in its result list.
        home.onActivityResult(998, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result",
                        new ArrayList<String>(Collections.singletonList(picture.getPath()))));
        final ProfileFragment profile = ProfileFragment.instance;
        // Services run one at a time here: the attachment request until the profile has its id,
        // then a feed page that reaches the list's end. The upload intent returned by the first
        // run starts only after that, to show the id survived.
        Intent upload = runNextService("GetNewAttachmentID", () -> profile.attachmentId != null);
        ProfileFragment.loadFBFeed(profile, true, true);
        runNextService("GetNewsFeedListService", null);
        assertNotNull(profile.attachmentId);
        assertTrue(WallState.isActive(profile.attachmentId));

        app.startService(upload);
        host.until(() -> UserSession.getInstance().getProfilePicUrl().contains("/social/files/"));
        assertArrayEquals(png(32, 32), download(UserSession.getInstance().getProfilePicUrl()));
    }

    @Test
    public void permissionAnswersReachTheNewPostScreenWhichAsksForTheNextOne() throws Exception {
        // With every permission denied before launch, opening the new-post screen must ask for
        // them group by group, each grant leading to the next request and the last to
        // ReadMasterManifestService.
        shadowOf(app).denyPermissions(PERMISSIONS);
        HomeActivity home = home();
        click("news_feed_post_text_view");
        String[][] asked = {{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                {"android.permission.CAMERA"}, {"android.permission.RECORD_AUDIO"},
                {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}};
        for (String[] names : asked) {
            IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertArrayEquals(names, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            shadowOf(app).grantPermissions(names);
            // The reply carries the names and an int array of zeros, which is PERMISSION_GRANTED
            // for each.
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        assertEquals("com.evrozo.app.axbits.intentservices.ReadMasterManifestService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // ---- what a person and the phone do

    /** The wall's entry, as the launcher or a share opens it; the route goes on to the home screen. */
    private HomeActivity home(Intent entry) throws Exception {
        // The entry intent is pointed at MainActivity, so the launcher and a share take the same
        // route.
        host.launch(entry.setComponent(new ComponentName(app, MainActivity.class)));
        // the home's tabs as a new process has them (screens of earlier tests may still hold them)
        HomeActivity.homeFragment = new NewsFeedFragment();
        HomeActivity.profileFragment = new ProfileFragment();
        HomeActivity.notificationFragment = new NotificationsFragment();
        NewPostFragment.fallbackInstance = new NewPostFragment();
        // A WelcomeActivity on the way needs ugc_accept before the home opens; the long settle
        // lets the home's first requests answer.
        host.until(() -> host.current() instanceof WelcomeActivity || host.current() instanceof HomeActivity);
        if (host.current() instanceof WelcomeActivity) {
            click("ugc_accept");
        }
        host.until(() -> host.current() instanceof HomeActivity);
        host.settle(5000, 800);
        return (HomeActivity) host.current();
    }

    private HomeActivity home() throws Exception {
        return home(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Coordinates go in as strings, the form IpLocation holds them in; the country stays JP for
     * every move.
     */
    private static void location(double lat, double lon) {
        IpLocation.getInstance().latitude = String.valueOf(lat);
        IpLocation.getInstance().longitude = String.valueOf(lon);
        IpLocation.getInstance().countryCode = "JP";
    }

    /** A post of this user's made as NewPostFragment makes it. */
    private void post(String text) throws Exception {
        // Starts NewPostService directly with the summary and waits until its receiver gets result
        // code 1100.
        Codes done = new Codes();
        app.startService(new Intent(app, NewPostService.class).putExtra("SUMMARY", text).putExtra("RESULT_RECEIVER", done));
        host.until(() -> done.codes.contains(1100));
    }

    /** A service's answers, as a screen's receiver gets them. */
    private static class Codes extends ResultReceiver {
        /**
         * Synchronized because codes are added on the service's thread while the test thread reads
         * them.
         */
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

        Codes() {
            // A null handler makes send call onReceiveResult directly on the sending thread.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
        }
    }

    private void click(String what) throws Exception {
        View view = host.find(what);
        // A view that takes no click passes it to its parent, and every click then settles.
        if (!view.performClick()) {
            ((View) view.getParent()).performClick();
        }
        host.settle(5000, 400);
    }

    private void type(String id, String text) {
        ((TextView) host.find(id)).setText(text);
    }

    /**
     * Unlike Wall.shown, a view that is found but not visible counts as not shown.
     */
    private boolean shown(String id) {
        try {
            return host.find(id).isShown();
        } catch (IllegalStateException notShown) {
            return false;
        }
    }

    /** Puts the file on the device, opens the picker from the new-post screen and chooses it. */
    private void pick(String name, byte[] bytes) throws Exception {
        Host.put(name, bytes);
        click("action_post_image_video");
        // Only the part after the first slash is chosen in the picker, e.g. Movies/clip.mp4 is
        // listed as clip.mp4.
        choose(name.substring(name.indexOf('/') + 1));
    }

    private void choose(String name) throws Exception {
        View row = host.find("\"" + name + "\"");
        AbsListView list = (AbsListView) row.getParent();
        // The row's list gets an item click at the row's own position, then Done confirms the
        // choice.
        list.performItemClick(row, list.getPositionForView(row), 0);
        click("\"Done\"");
    }

    /** Starts the next started service (which must be the named one) and lets it answer. */
    private Intent runNextService(String name, Callable<Boolean> answered) throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        // The next started service must be the expected one. It is built and started by hand, then
        // the main looper is idled every 50 ms until answered holds or 5 s pass, or for 1.5 s when
        // there is no condition.
        assertTrue(intent.getComponent().getClassName().endsWith(name));
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class),
                intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + (answered == null ? 1500 : 5000);
        while (System.currentTimeMillis() < end && (answered == null || !answered.call())) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns whatever service was started next, for the caller to start later.
        return shadowOf(app).getNextStartedService();
    }

    private int count(String line) {
        // Counts exact log lines, so a different message from the same service is not counted.
        return Collections.frequency(host.log, line);
    }

    private static String text(FeedItem post) {
        return post.getStatus().getText();
    }

    private JSONObject postInfo(String id) throws Exception {
        return JsonDownloader.fetchJson(ServerConfig.getPostInfoUrl()
                + RequestEncoder.encode(new JSONObject().put("POST_ID", id))).getJSONObject("DATA");
    }

    private static String summary(JSONObject post) throws Exception {
        return JsonDownloader.fetchJson(post.getString("SUMMARY_URL")).getString("SUMMARY");
    }

    private JSONObject account() throws Exception {
        return JsonDownloader.fetchJson(ServerConfig.getAccountUrl() + RequestEncoder.encode(new JSONObject()))
                .getJSONObject("DATA");
    }

    /**
     * Random pixels seeded by width*1000+height, e.g. 40x30 gives seed 40030, so a given size
     * always yields the same PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width * 1000 + height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Reads while read returns more than zero and keeps only the bytes actually read each
            // time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
