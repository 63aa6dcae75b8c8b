/*
 * Shows the download percentage as centred text; setPercent only changes the text, so the caller
 * also has to make the view visible.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The download's percentage, centred in the loading view; hidden until the first value.
 */
public class PercentTextView extends TextView {
    public PercentTextView(Context context, int size, int color) {
        super(context);
        setGravity(Gravity.CENTER);
        // Pixel units: a size of 60 gives 10 px, and sizes below 6 would give 0, so the floor is
        // 1.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, size / 6));
        setTextColor(color);
        setVisibility(INVISIBLE);
    }

    public void setPercent(int percent) {
        setText(percent + "%");
    }
}
