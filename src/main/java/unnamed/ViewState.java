/*
 * Five states that views report through setState; SweepingArcView sets ARC_FINISHED when its sweep
 * ends.
 */
package unnamed;

/**
 * What a layer of the loading animation reports when its part of the animation has ended.
 */
public enum ViewState {
    ARC_FINISHED,
    INNER_CIRCLE_FINISHED,
    MIDDLE_CIRCLE_FINISHED,
    SECONDARY_CIRCLE_FINISHED,
    ANIMATION_END
}
