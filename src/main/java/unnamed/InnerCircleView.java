/*
 * Sets the radius to half the size minus a tenth using integer division: size 200 gives 100 - 20 =
 * 80, grown over 400 milliseconds.
 */
package unnamed;

import android.content.Context;

/** Fills the ring with the main colour once the ring is closed. */
public class InnerCircleView extends GrowingCircleView {
    public InnerCircleView(Context context, int size, int mainColor, int secondaryColor) {
        super(context, size, mainColor, secondaryColor, mainColor, size / 2 - size / 10, 400,
                ViewState.INNER_CIRCLE_FINISHED);
    }
}
