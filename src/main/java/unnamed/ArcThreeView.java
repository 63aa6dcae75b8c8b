/*
 * Passes -1 as the last SweepingArcView argument, where ArcTwoView passes 1.
 */
package unnamed;

import android.content.Context;

/** The left half of the finishing ring. */
public class ArcThreeView extends SweepingArcView {
    public ArcThreeView(Context context, int size, int mainColor, int secondaryColor) {
        super(context, size, mainColor, secondaryColor, -1);
    }
}
