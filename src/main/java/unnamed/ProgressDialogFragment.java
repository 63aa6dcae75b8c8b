package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog that can show a message before or after its views exist, and can switch to a
 * success image.
 */
public final class ProgressDialogFragment extends DialogFragment
{
    public ProgressBar progressBar;
    @VisibleForTesting
    public TextView messageView;
    public CharSequence pendingMessage;
    public ImageView successImage;

    /**
     * The fragment is returned even when showing was skipped because state was already saved, so
     * callers may hold a fragment that never appears.
     */
    public static ProgressDialogFragment newInstance(FragmentManager manager)
    {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.showSafely(manager, "ComProgressDialog");
        return fragment;
    }

    /**
     * Before the dialog is created only the message is kept; the visibility changes apply only
     * once the views exist.
     */
    public void showSuccess(String message)
    {
        this.setMessage(message);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if(successImage != null)
            successImage.setVisibility(View.VISIBLE);

    }

    /**
     * Until onCreateDialog has bound the views, the text is held in pendingMessage and applied
     * later.
     */
    public void setMessage(CharSequence message)
    {
        if (progressBar == null || messageView == null)
        {
            pendingMessage = message;
            return;
        }

        messageView.setText(message);
    }

    /**
     * Calling show after the manager has saved its state throws IllegalStateException, because
     * DialogFragment.show commits a transaction.
     */
    public void showSafely(FragmentManager manager, String tag)
    {
        // Skip showing once the manager has saved its state.
        if (manager.isStateSaved())
        {
            return;
        }

        this.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final View root = View.inflate(getContext(), LayoutIds2.fui_phone_progress_dialog, null);

        // The views must be bound before pendingMessage is applied; otherwise setMessage would
        // just store it again.
        progressBar = root.findViewById(ViewResourceIds.progress_bar);
        messageView = root.findViewById(ViewResourceIds.progress_msg);
        successImage = root.findViewById(ViewResourceIds.progress_success_imaage);

        if (pendingMessage != null)
        {
            setMessage(pendingMessage);
        }

        return new AlertDialog.Builder(getContext())
                .setView(root)
                .create();
    }

}
