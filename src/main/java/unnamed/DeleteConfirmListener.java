/*
 * Runs when Yes is pressed in the delete dialog. The comment is removed from the shared comments
 * adapter first, so the row goes at once, and only then does DeleteCommentTask tell the server.
 * Nothing restores the row if the request fails.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener outer;

    public DeleteConfirmListener(DeleteClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PostViewHolder.commentsAdapter.removeComment(outer.comment.getCommentId());
        (new DeleteCommentTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
