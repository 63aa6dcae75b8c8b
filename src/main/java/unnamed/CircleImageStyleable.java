/*
 * Maps each circle-image styleable attribute to its position in the CircleImageView array, so a
 * TypedArray obtained with that array can be read by index.
 */
package unnamed;

import com.iridiumgames.animaze.R;

public final class CircleImageStyleable {
    public static final int CircleImageView_civ_border_color = 0;
    public static final int CircleImageView_civ_border_overlay = 1;
    public static final int CircleImageView_civ_border_width = 2;
    public static final int CircleImageView_civ_circle_background_color = 3;
    public static final int CircleImageView_civ_fill_color = 4;
    /**
     * Element order must match the constants above, e.g. civ_border_width sits at index 2.
     */
    public static final int[] CircleImageView = new int[]{
            R.attr.civ_border_color,
            R.attr.civ_border_overlay,
            R.attr.civ_border_width,
            R.attr.civ_circle_background_color,
            R.attr.civ_fill_color
    };
}
