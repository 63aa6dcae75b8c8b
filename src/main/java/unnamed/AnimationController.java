/*
 * Holds the eight layers passed to setViews and listens to seven of them. Each state report moves
 * the sequence on inside onStateChanged. setViews must come before applyLayout, start or stop,
 * which use the fields without null checks. The running flag keeps a second start from restarting
 * a sequence that is already playing.
 */
package unnamed;

import android.view.View;

/**
 * Drives AnimatedLoadingView's layers. While the download runs, the track ring and the percentage
 * show. start() plays the finish: the two arcs close the ring, the inner circle fills it, the
 * middle dot appears, the secondary dot drops away; then the listener hears false. stop() shows
 * the failure mark instead; then the listener hears true. Each layer reports the end of its part
 * through its state, which moves the sequence on.
 */
public class AnimationController implements StatefulView.StateListener {
    private LoadingAnimationListener listener;
    private OuterCircleView outerCircle;
    private SecondaryCircleView secondaryCircle;
    private ArcTwoView arcTwo;
    private ArcThreeView arcThree;
    private InnerCircleView innerCircle;
    private MiddleCircleView middleCircle;
    private FailureIndicator failureIndicator;
    private PercentTextView percentText;
    /**
     * Counts ARC_FINISHED reports, so the inner circle waits for both arcs.
     */
    private int arcsFinished;
    private boolean running;

    public void setListener(LoadingAnimationListener listener) {
        this.listener = listener;
    }

    public void setViews(OuterCircleView outerCircle, SecondaryCircleView secondaryCircle, ArcTwoView arcTwo,
                         ArcThreeView arcThree, InnerCircleView innerCircle, MiddleCircleView middleCircle,
                         FailureIndicator failureIndicator, PercentTextView percentText) {
        this.outerCircle = outerCircle;
        this.secondaryCircle = secondaryCircle;
        this.arcTwo = arcTwo;
        this.arcThree = arcThree;
        this.innerCircle = innerCircle;
        this.middleCircle = middleCircle;
        this.failureIndicator = failureIndicator;
        this.percentText = percentText;
        // percentText is not among the layers and reports nothing; a null layer fails here.
        StatefulView[] layers = {outerCircle, secondaryCircle, arcTwo, arcThree, innerCircle, middleCircle, failureIndicator};
        for (StatefulView layer : layers) {
            layer.setStateListener(this);
        }
    }

    /** The running state: the track ring, under the percentage (which fills the view, centred). */
    public void applyLayout() {
        outerCircle.show();
    }

    /**
     * While a run is in progress, for example during the arc sweeps, a further call returns at
     * once.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        percentText.setVisibility(View.INVISIBLE);
        failureIndicator.hide();
        outerCircle.show();
        // Reset so each run counts its two arcs from zero.
        arcsFinished = 0;
        arcTwo.show();
        arcThree.show();
        // Both arcs sweep at once, and each reports ARC_FINISHED when it ends.
        arcTwo.sweep();
        arcThree.sweep();
    }

    public void stop() {
        running = true;
        percentText.setVisibility(View.INVISIBLE);
        arcTwo.hide();
        arcThree.hide();
        innerCircle.hide();
        middleCircle.hide();
        secondaryCircle.hide();
        // The failure mark's own end arrives as ANIMATION_END, which reports true.
        failureIndicator.show();
        failureIndicator.startAnimation();
    }

    @Override
    public void onStateChanged(ViewState state) {
        switch (state) {
            case ARC_FINISHED:
                arcsFinished++;
                // The first report brings the count to 1 and does nothing; the second brings it to
                // 2 and starts the inner circle. Equality keeps a later report from restarting it.
                if (arcsFinished == 2) {
                    innerCircle.show();
                    innerCircle.grow();
                }
                break;
            case INNER_CIRCLE_FINISHED:
                middleCircle.show();
                middleCircle.grow();
                break;
            case MIDDLE_CIRCLE_FINISHED:
                secondaryCircle.show();
                secondaryCircle.playExitAnimation();
                break;
            case SECONDARY_CIRCLE_FINISHED:
                // The normal finish reports false; only the failure path reports true.
                finish(false);
                break;
            case ANIMATION_END:
                finish(true);
                break;
        }
    }

    private void finish(boolean canceled) {
        // Clearing the flag lets start run again. The listener is optional.
        running = false;
        if (listener != null) {
            listener.onAnimationFinished(canceled);
        }
    }
}
