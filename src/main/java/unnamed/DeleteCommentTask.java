/*
 * Sends a delete request for one comment to the comments service on a background thread. The
 * comment id and parent id are reached through DeleteConfirmListener and its DeleteClickListener.
 * The reply is not read, and errors are only printed.
 */
package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

public class DeleteCommentTask extends AsyncTask<Void, Void, Void> {

    public final DeleteConfirmListener listener;

    public DeleteCommentTask(DeleteConfirmListener listener) {
        this.listener = listener;

    }

    @Override
    public Void doInBackground(Void... args) {
        JSONObject jsonQuery = new JSONObject();
        try {
            // The request carries COMMENTS_ID, PARENT_ID and ACTION=DELETE, encoded and appended
            // to the service URL.
            jsonQuery.put("COMMENTS_ID", listener.outer.commentId);
            jsonQuery.put("PARENT_ID", listener.outer.comment.getParentId());
            jsonQuery.put("ACTION", "DELETE");
            String encodedQuery = RequestEncoder.encode(jsonQuery);
            JsonDownloader.fetchJson(ServerConfig.getCommentsServiceUrl() + encodedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
