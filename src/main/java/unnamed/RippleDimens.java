/*
 * Holds two int constants named for a ripple radius and a stroke width.
 */
package unnamed;

public final class RippleDimens {
    public static final int rippleRadius = 2131165428;
    public static final int rippleStrokeWidth = 2131165429;
}
