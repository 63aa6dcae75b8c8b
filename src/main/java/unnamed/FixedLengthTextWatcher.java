/*
 * Keeps an EditText holding exactly length characters. Each edit strips spaces and separator
 * matches, truncates the text to length, and fills the remainder with the separator from a table
 * prebuilt by buildPadding. The watcher detaches itself while rewriting so its own setText does
 * not re-enter onTextChanged, then reports onComplete or onIncomplete to the optional listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.support.annotation.RestrictTo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Collections;

/**
 * Represents a {@link TextWatcher} that works only on fixed-length inputs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class FixedLengthTextWatcher implements TextWatcher {

    public final EditText editText;

    public final int length;

    public final InputListener listener;

    public final String separator;

    public final String[] padding;

    public FixedLengthTextWatcher(EditText editText, int length, String separator, InputListener listener) {
        this.editText = editText;
        this.length = length;
        this.padding = buildPadding(separator, length);
        this.listener = listener;
        this.separator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // no-op
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // separator is treated as a regular expression here, so it must be a pattern that matches
        // only itself, such as "_".
        String text = charSequence.toString().replaceAll(" ", "").replaceAll(separator, "");

        int textLength = Math.min(text.length(), length);
        text = text.substring(0, textLength);

        editText.removeTextChangedListener(this);
        // With length 4 and separator "_", typing "12" gives "12" plus padding[2], which is
        // "12__", with the cursor placed after "12".
        editText.setText(text + padding[length - textLength]);
        editText.setSelection(textLength);
        editText.addTextChangedListener(this);

        // A null listener is allowed; the text is still normalised, but nothing is reported.
        if (textLength == length && listener != null) {
            listener.onComplete();
        } else if (listener != null) {
            listener.onIncomplete();
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // no-op
    }

    public static String[] buildPadding(CharSequence separator, int length) {
        // The index is the number of missing characters, from 0 to length: padding[0] is "" and
        // padding[3] with "_" is "___".
        String[] paddings = new String[length + 1];
        for (int count = 0; count <= length; count++) {
            paddings[count] = TextUtils.join("", Collections.nCopies(count, separator));
        }
        return paddings;
    }

    /**
     * Represents a listener that is notified when the lengthy of input string has
     * changed. The operation can either be complete or incomplete.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface InputListener {

        void onIncomplete();

        void onComplete();

    }

}
