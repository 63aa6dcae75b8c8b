/*
 * Seeds one other person with an image post and a video post, signs alice in, then opens each
 * preview from its feed row and checks that it closes again. The text preview comes from tapping
 * the status text, and the image and video previews from the same feedImage1 view. The video check
 * compares the player's URI with the THUMB_URL the server reports for that post. The back press
 * must clear BackgroundTask.current and leave the video row on the feed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.iridiumgames.animaze.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** Job 3: the text, image and video previews of posts on the wall's home feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewsTest {

    @Test
    public void textImageAndVideoPreviewsOpenAndClose() throws Exception {
        Wall.server();
        JSONObject poster = Wall.person("Poster Person");
        // The nanoTime suffix makes each row text unique, and Wall.row compares whole texts, so
        // only this test's rows match.
        String picture = "Picture " + System.nanoTime();
        String video = "Video " + System.nanoTime();
        Wall.post(poster, picture, "images/post-shibuya.png", ".png");
        String videoId = Wall.post(poster, video, "media/sample.mp4", ".mp4");

        Host host = Wall.home("alice", "alice-pass1");
        Wall.waitRow(host, picture).findViewById(R.id.txtStatusMsg).performClick();
        assertEquals(picture, ((TextView) host.find("preview_text")).getText().toString());
        host.top().performClick();
        Wall.row(host, picture).findViewById(R.id.feedImage1).performClick();
        assertTrue(Wall.shown(host, "preview_image"));
        host.top().performClick();
        assertFalse(HomeActivity.popupWindow.isShowing());

        Wall.row(host, video).findViewById(R.id.feedImage1).performClick();
        host.settle(500, 200);
        BackgroundTask player = (BackgroundTask) HomeActivity.instance.currentFragment;
        assertEquals(Wall.serverPost(videoId).getJSONObject("MEDIA").getString("THUMB_URL"),
                shadowOf(player.videoView).getVideoURIString());
        host.current().onBackPressed();
        host.settle(500, 200);
        assertNull(BackgroundTask.current);
        assertTrue(Wall.row(host, video) != null);
    }
}
