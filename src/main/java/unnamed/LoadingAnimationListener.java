/*
 * A single-method callback: the implementer gets one boolean telling which of the two endings ran.
 */
package unnamed;

/**
 * Told when AnimatedLoadingView's animation has ended: after the finish sequence (false) or after
 * the failure mark (true).
 */
public interface LoadingAnimationListener {
    void onAnimationFinished(boolean isCanceled);
}
