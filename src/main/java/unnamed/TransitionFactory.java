package unnamed;

import android.view.View;

public class TransitionFactory {

    /**
     * Both transitions take the same two views, in the same order.
     */
    public SlidingPanel createTransition(boolean isHighPerfMode, View nonreactive, View root) {
        return isHighPerfMode ? new FirstViewTransition(nonreactive, root) :
                new SecondViewTransition(nonreactive, root);
    }
}
