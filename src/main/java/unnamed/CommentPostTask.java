/*
 * Sends the text typed in a comment box to the comments service as a POST under the shown post.
 * doInBackground reads the text and post id from the CommentSubmitListener, postComment builds and
 * sends the request, and onPostExecute adds the returned comment to the shared list on the main
 * thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPostTask extends AsyncTask<Void,Void,Void> {
    /**
     * Written in doInBackground and read in onPostExecute; stays null when the request failed, and
     * onPostExecute then adds nothing.
     */
    JSONObject result;
    final CommentSubmitListener listener;

    public CommentPostTask(CommentSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        result = postComment(listener.commentInput.getText().toString(), listener.holder.postData.getPostId());
        return null;
    }

    protected JSONObject postComment(String comment, String parent) {
        JSONObject jsonObject = null;
        try {
            comment = comment.trim();

            JSONArray locationArray = new JSONArray();
            locationArray.put(IpLocation.getInstance().getLocationString());

            JSONObject requestObject = new JSONObject();
            requestObject.put("COMMENTS_TEXT", comment);
            requestObject.put("PARENT_ID", parent);
            requestObject.put("LOCATION", locationArray);
            requestObject.put("ACTION", "POST");

            String reqString = RequestEncoder.encode(requestObject);
            try {
                jsonObject = JsonDownloader.fetchJson(
                        ServerConfig.getCommentsServiceUrl() + reqString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            try {
                jsonObject.put("STATUS", false);
            } catch (Exception e) {

            }
            e1.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The box the listener hid comes back for the next comment.
        listener.commentInput.setVisibility(View.VISIBLE);
        listener.submitButton.setVisibility(View.VISIBLE);
        // The input box comes back even on failure, but it is cleared only here, so a failed post
        // keeps the typed text for another try.
        if(result != null && result.has(ResponseKeys.RESULT)) {
            try {
                Comment comment = new Comment(result.getJSONObject(ResponseKeys.RESULT));
                PostViewHolder.commentsAdapter.addComment(comment);
                listener.commentInput.setText("");
                // Topic names keep only ASCII letters and digits; any other character becomes an
                // underscore, so comment id "a-b.c" gives topic "COMMENT_a_b_c".
                FirebaseMessaging.getInstance().subscribeToTopic("COMMENT_" +
                        comment.getCommentId().replaceAll("[^a-zA-Z0-9]","_"));
                FirebaseMessaging.getInstance().subscribeToTopic("POST_" +
                        comment.getParentId().replaceAll("[^a-zA-Z0-9]","_"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
