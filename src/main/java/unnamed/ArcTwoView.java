/*
 * Passes 1 as the last SweepingArcView argument, where ArcThreeView passes -1.
 */
package unnamed;

import android.content.Context;

/** The right half of the finishing ring. */
public class ArcTwoView extends SweepingArcView {
    public ArcTwoView(Context context, int size, int mainColor, int secondaryColor) {
        super(context, size, mainColor, secondaryColor, 1);
    }
}
