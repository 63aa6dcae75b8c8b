/*
 * Checks like, share and download on another person's post in alice's home feed. Each test first
 * calls row(), which starts the stub server, posts with optional media, opens the feed, waits for
 * the row, and sets host and id for later use. Server counts come from Wall.serverPost, intents
 * sent out of the app collect in host.outside, and chooserTarget unwraps the share chooser's inner
 * intent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evrozo.app.axbits.imps.AnimatedLoadingView;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.iridiumgames.animaze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.Host;

/** Job 1: like, share and download a post of another user from the wall's home feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostActionsTest {
    private Host host;
    private String id;
    private final String text = "Post " + System.nanoTime();

    /** Another person's post, then Alice on the wall's home; the post's row. */
    private View row(String media) throws Exception {
        Wall.server();
        // The media path is served from stubs/backend/data, and the tests read the same file from
        // there to compare sizes.
        id = Wall.post(Wall.person("Poster Person"), text, media, ".png");
        host = Wall.home("alice", "alice-pass1");
        return Wall.waitRow(host, text);
    }

    @Test
    public void likeCountsOncePerDevice() throws Exception {
        View row = row(null);
        // Two taps from one device must count once. After the server reaches 1, settle gives a
        // second request time to arrive before the label and the count are checked.
        row.findViewById(R.id.likes_container).performClick();
        row.findViewById(R.id.likes_container).performClick();
        host.until(() -> Wall.serverPost(id).getLong("LIKES") == 1);
        host.settle(500, 200);
        assertEquals("1", ((TextView) row.findViewById(R.id.likes_count)).getText().toString());
        assertEquals(1, Wall.serverPost(id).getLong("LIKES"));
    }

    @Test
    public void shareSendsTextAndImageThroughTheFileProvider() throws Exception {
        row("images/post-berlin.png").findViewById(R.id.share_container).performClick();
        // The send intent carries the post text and a file-provider Uri whose path ends with the
        // name of the copy saved in the hidden ".Animaze" folder under Downloads. The copy must
        // match the source's byte length.
        Intent send = chooserTarget();
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.iridiumgames.animaze.fileprovider", image.getAuthority());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".Animaze").listFiles()[0];
        assertTrue(image.getPath().endsWith(copy.getName()));
        assertEquals(new File("stubs/backend/data/images/post-berlin.png").length(), copy.length());
        // A share also raises SHARES on the server and this post's local share count.
        host.until(() -> Wall.serverPost(id).getLong("SHARES") == 1);
        assertEquals(1, WallLocalStore.getInstance().getShareCount(id));
    }

    @Test
    public void shareWithAFailedImageDownloadSendsTheTextAlone() throws Exception {
        View row = row("images/post-berlin.png");
        // A cache folder that does not exist makes the image download fail, so the share falls
        // back to plain text with no stream.
        WallState.cacheDir = "/no/such/folder";
        row.findViewById(R.id.share_container).performClick();
        Intent send = chooserTarget();
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadOfAnHttpMediaLoadsTheInterstitialAndEnqueuesIt() throws Exception {
        View row = row("images/post-berlin.png");
        final List<AdRequest> adLoads = new ArrayList<>();
        // A subclass whose loadAd only records the request counts the ad loads without touching
        // the network.
        HomeActivity.downloadAd = new InterstitialAd(host.current()) {
            @Override
            public void loadAd(AdRequest request) {
                adLoads.add(request);
            }
        };
        row.findViewById(R.id.downloads_container).performClick();
        host.until(() -> Wall.serverPost(id).getLong("DOWNLOADS") == 1);
        assertEquals(1, adLoads.size());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The single request may sit at index 1 when index 0 is null, so whichever slot holds it
        // is used. Its Uri must be the media's THUMB_URL.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequest(0) == null ? 1 : 0);
        assertEquals(Wall.serverPost(id).getJSONObject("MEDIA").getString("THUMB_URL"), shadowOf(request).getUri().toString());
        assertTrue(host.log.toString().contains("toast Downloading file IMG_"));
    }

    @Test
    public void downloadOfALocalMediaCopiesItWithTheAnimationAndOffersToOpenIt() throws Exception {
        View row = row("images/post-berlin.png");
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.png");
        Files.copy(Paths.get("stubs/backend/data/images/post-berlin.png"), local.toPath());
        // postIds and entries share indexes, so this rewrites the cached entry of this post. An
        // absolute local path makes the download copy the file with the loading animation instead
        // of enqueueing it.
        FeedAdapter.entries.get(FeedAdapter.postIds.indexOf(id)).getMedia().setThumbUrl(local.getAbsolutePath());
        row.findViewById(R.id.downloads_container).performClick();
        // open_button appears once the copy finishes.
        host.until(() -> Wall.shown(host, "open_button"));
        // a second size (a rotation) builds the layers anew, not on top of the old ones
        AnimatedLoadingView loading = (AnimatedLoadingView) host.find("circle_loading_view");
        int layers = loading.getChildCount();
        // Laying the view out at half its width stands for a new size. The child count must not
        // grow, and percentText must stay a direct child.
        loading.layout(0, 0, loading.getWidth() / 2, loading.getWidth() / 2);
        assertEquals(layers, loading.getChildCount());
        assertSame(loading, loading.percentText.getParent());
        host.find("open_button").performClick();
        host.settle(500, 200);
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The copy goes into the visible "Animaze" folder under Downloads: exactly one file, the
        // same length as the local source.
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Animaze").listFiles();
        assertEquals(1, copies.length);
        assertEquals(local.length(), copies[0].length());
        assertEquals(1, Wall.serverPost(id).getLong("DOWNLOADS"));
    }

    private Intent chooserTarget() throws Exception {
        // Sharing starts asynchronously, so the test waits for an intent to leave. The first one
        // is the chooser, and its EXTRA_INTENT is the send intent callers check.
        host.until(() -> !host.outside.isEmpty());
        Intent chooser = host.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(chooser.getParcelableExtra(Intent.EXTRA_INTENT) == null);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
