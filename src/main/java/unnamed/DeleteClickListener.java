/*
 * Shows a confirmation dialog when a comment's delete action is tapped. The Yes button gets a
 * DeleteConfirmListener that reads comment and commentId from this listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
    public final Comment comment;
    public final String commentId;

    public DeleteClickListener(CommentViewHolder outer, Comment comment, String commentId) {
        this.comment = comment;
        this.commentId = commentId;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the context from AppContext.get() with the dark Holo theme; No
        // passes a null listener.
        new AlertDialog.Builder(AppContext.get(), AlertDialog.THEME_HOLO_DARK)
                .setTitle("Delete Comment")
                .setMessage("Do you really want to delete your comment?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
