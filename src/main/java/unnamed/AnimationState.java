/*
 * Holds one alias constant, the same enum value as ViewState.ANIMATION_END, so the two names
 * compare equal.
 */
package unnamed;

/**
 * The state an AnimatedCircleView reports at its end: the ViewState of that name.
 */
public class AnimationState {
    public static final ViewState ANIMATION_END = ViewState.ANIMATION_END;
}
