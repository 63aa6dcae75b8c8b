/*
 * Grows to a third of the inner circle's radius over 300 milliseconds: size 200 gives (100 - 20) /
 * 3, about 26.7, kept as a float.
 */
package unnamed;

import android.content.Context;

/** A dot of the middle colour at the centre of the filled circle. */
public class MiddleCircleView extends GrowingCircleView {
    public MiddleCircleView(Context context, int size, int mainColor, int secondaryColor, int middleColor) {
        super(context, size, mainColor, secondaryColor, middleColor, (size / 2 - size / 10) / 3f, 300,
                ViewState.MIDDLE_CIRCLE_FINISHED);
    }
}
