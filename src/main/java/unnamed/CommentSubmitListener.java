/*
 * Handles a tap on the comment submit button: it rejects near-empty input, hides the input box and
 * button while the comment is sent, and starts a CommentPostTask that shows them again afterwards.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CommentSubmitListener implements View.OnClickListener {
    final PostViewHolder holder;
    final EditText commentInput;
    final View submitButton;

    public CommentSubmitListener(PostViewHolder holder, EditText commentInput, View submitButton) {
        this.holder = holder;
        this.commentInput = commentInput;
        this.submitButton = submitButton;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {


        // Only space characters are removed before the check, so two other characters are needed:
        // " a " counts as 1 and is rejected, while "ab" passes.
        if(commentInput.getText().toString().replace(" ","").length() <= 1) {
            Toast.makeText(AppContext.getActivity(),"Please enter somthing to post reply",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        commentInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        CommentPostTask task = new CommentPostTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



}
