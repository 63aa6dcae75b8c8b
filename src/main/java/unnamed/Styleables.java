package unnamed;

import com.iridiumgames.animaze.R;

/**
 * AnimatedLoadingView's attributes, in the order of res/values/attrs.xml: 5 middle colour, 6 arc
 * colour, 7 main colour, 8 secondary colour, 9 percent colour.
 */
public class Styleables {
    public static final int[] AnimatedCircleLoadingView = R.styleable.AnimatedCircleLoadingView;
}
