/*
 * Drives the comments popup of a feed post end to end against the stub wall server. setUp creates
 * another person, has them post and comment through the comments service, signs in as alice, taps
 * the post's comments icon and waits until the seeded comment row is shown. The tests act through
 * views and then check the server through comments(), which asks the same service for the post's
 * list. Server effects are asynchronous, so each check waits with host.until or host.settle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iridiumgames.animaze.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** Job 2: the comments popup of a post on the wall's home feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsTest {
    private Host host;
    private String postId;
    /**
     * nanoTime makes the post text unique, so waitRow finds this run's row and not one left on the
     * server by another test.
     */
    private final String text = "Post " + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Wall.server();
        JSONObject bob = Wall.person("Bob Commenter");
        postId = Wall.post(bob, text, null, null);
        // LOCATION is a one-element array holding a "lat,lon,country" string.
        Wall.call(ServerConfig.getCommentsServiceUrl(), bob, new JSONObject().put("ACTION", "POST").put("PARENT_ID", postId)
                .put("COMMENTS_TEXT", "Bob was here").put("LOCATION", new JSONArray().put("-41.29,174.78,NZ")));
        host = Wall.home("alice", "alice-pass1");
        // The row must be shown before its icon can be tapped, hence waitRow first.
        Wall.waitRow(host, text).findViewById(R.id.comments_icon).performClick();
        Wall.waitRow(host, "Bob was here");
    }

    @Test
    public void theAuthorPostsCommentsAndDeletesOne() throws Exception {
        for (String comment : new String[] {"First from Alice", "Second from Alice"}) {
            EditText box = (EditText) host.find("review_comments");
            box.setText(comment);
            host.find("review_submit_button").performClick();
            Wall.waitRow(host, comment);
            // A successful submit clears the box before the next comment is typed.
            assertEquals("", box.getText().toString());
        }
        // 3 is the seeded comment plus the two just posted.
        assertEquals(3, comments().getInt("COUNT"));
        // The delete action is hidden on a comment the signed-in user did not write.
        assertEquals(View.GONE, Wall.row(host, "Bob was here").findViewById(R.id.delete_action).getVisibility());

        Wall.row(host, "First from Alice").findViewById(R.id.delete_action).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog must be built on the current activity. Its context is a wrapper, so
        // the base context is compared.
        assertSame(host.current(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting is asynchronous, so the test waits for the server count to drop from 3 to 2.
        host.until(() -> comments().getInt("COUNT") == 2);
        assertTrue(Wall.row(host, "First from Alice") == null && Wall.row(host, "Second from Alice") != null);
    }

    @Test
    public void aCommentTakesOneVoteFromThisDevice() throws Exception {
        View row = Wall.row(host, "Bob was here");
        // Two likes and then a dislike from one device: only the first vote counts, so the server
        // ends with 1 like and 0 dislikes.
        row.findViewById(R.id.like_action).performClick();
        row.findViewById(R.id.like_action).performClick();
        row.findViewById(R.id.dislikes_action).performClick();
        host.until(() -> comments().getJSONObject("0").getLong("LIKES") == 1);
        // Settling after the count reaches 1 gives any extra vote request time to arrive before
        // the labels and the server are checked.
        host.settle(500, 200);
        assertEquals("1", ((TextView) row.findViewById(R.id.likes_count)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.dislike_count)).getText().toString());
        assertEquals(0, comments().getJSONObject("0").getLong("DISLIKES"));

        // a row of a comment without a vote, bound again to the liked one, takes no vote
        EditText box = (EditText) host.find("review_comments");
        box.setText("No votes here");
        host.find("review_submit_button").performClick();
        View other = Wall.waitRow(host, "No votes here");
        ListView list = (ListView) other.getParent();
        // Passing the new comment's view as convertView makes the adapter rebind it to the liked
        // comment's position, as recycling on scroll would. A like tapped on it must then count as
        // a repeat vote on the liked comment, not as a vote on "No votes here".
        list.getAdapter().getView(list.getPositionForView(row), other, list);
        other.findViewById(R.id.like_action).performClick();
        host.settle(500, 200);
        JSONObject comments = comments();
        for (int i = 0; i < comments.getInt("COUNT"); i++) {
            JSONObject comment = comments.getJSONObject(String.valueOf(i));
            // Only the seeded comment may hold a like; every other comment, the new one included,
            // must have 0.
            assertEquals(comment.getString("COMMENTS_TEXT").equals("Bob was here") ? 1 : 0, comment.getLong("LIKES"));
        }
    }

    private JSONObject comments() throws Exception {
        return Wall.call(ServerConfig.getCommentsServiceUrl(), null, new JSONObject().put("ACTION", "GET_LIST")
                .put("PARENT_ID", postId)).getJSONObject(ResponseKeys.RESULT);
    }
}
