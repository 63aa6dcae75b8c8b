/*
 * Draws a square loading indicator as a stack of layered views driven by an AnimationController.
 * Colors come from XML attributes in the constructor. The layers and the controller are built only
 * in onSizeChanged, because each layer takes the current width. Start, stop and percent-view
 * requests made before then are kept as flags. applyPendingChanges replays those flags once the
 * view has a non-zero size.
 */
package com.evrozo.app.axbits.imps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.iridiumgames.animaze.R;

import unnamed.AnimationController;
import unnamed.App;
import unnamed.ArcThreeView;
import unnamed.ArcTwoView;
import unnamed.FailureIndicator;
import unnamed.InnerCircleView;
import unnamed.LoadingAnimationListener;
import unnamed.MiddleCircleView;
import unnamed.OuterCircleView;
import unnamed.PercentTextView;
import unnamed.SecondaryCircleView;

public class AnimatedLoadingView extends FrameLayout {
    /**
     * Each layer is null until the first onSizeChanged and is rebuilt on every size change after
     * that.
     */
    public OuterCircleView outerCircle;
    public SecondaryCircleView secondaryCircle;
    public ArcTwoView arcTwo;
    public ArcThreeView arcThree;
    public InnerCircleView innerCircle;
    public MiddleCircleView middleCircle;
    public FailureIndicator failureIndicator;
    /**
     * This view is created along with the other layers but is only added as a child after
     * attachPercentView.
     */
    public PercentTextView percentText;
    public final Context context;
    /**
     * Set by attachPercentView, or by onSizeChanged when the percentage was already attached. It
     * is cleared once applyPendingChanges adds the view.
     */
    public boolean needsPercentView;

    public AnimatedLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
    }


    /**
     * The order of addView sets the drawing order, since later children are drawn on top.
     * failureIndicator therefore sits above the circles. percentText is added separately.
     */
    public final void addChildViews() {
        addView(outerCircle);
        addView(secondaryCircle);
        addView(arcTwo);
        addView(arcThree);
        addView(innerCircle);
        addView(middleCircle);
        addView(failureIndicator);
    }

    /**
     * Called from onSizeChanged, after readAttributes has already set the colors. The controller
     * is created last so it receives the finished layers.
     */
    public final void setupLoadingView() {
        createViews();
        addChildViews();
        initController();
    }

    /**
     * The listener reference is handed over at this moment. A setAnimationListener call made after
     * this point only reaches a controller built on a later size change.
     */
    public final void initController() {
        animationController = new AnimationController();
        animationController.setListener(listener);
        animationController.setViews(outerCircle, secondaryCircle, arcTwo, arcThree, innerCircle, middleCircle, failureIndicator, percentText);
    }

    /**
     * This runs in the constructor, before any size is known, so the colors are ready when
     * createViews runs. Nothing is read from typedArray after recycle.
     */
    public final void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatedCircleLoadingView);
        // The second argument is the fallback color.
        primaryColor = typedArray.getColor(R.styleable.AnimatedCircleLoadingView_acl_h_mainColor, App.getContext().getResources().getColor(R.color.colorAccent));
        secondaryColor = typedArray.getColor(R.styleable.AnimatedCircleLoadingView_acl_i_secondaryColor, Color.parseColor("#BDBDBD"));
        middleColor = typedArray.getColor(R.styleable.AnimatedCircleLoadingView_acl_f_middleColor, Color.parseColor("#FFFFFF"));
        arcColor = typedArray.getColor(R.styleable.AnimatedCircleLoadingView_acl_g_arcColor, Color.parseColor("#FFFFFF"));
        percentColor = typedArray.getColor(R.styleable.AnimatedCircleLoadingView_acl_j_percentColor, Color.parseColor("#FFFFFF"));
        typedArray.recycle();
    }

    public final void createViews() {
        // The width is read once and shared by every layer. Because onMeasure keeps the view
        // square, it is also the side length; a 300 px wide view builds each layer for 300.
        final int finalWidth = getWidth();
        outerCircle = new OuterCircleView(context, finalWidth, primaryColor, secondaryColor);
        secondaryCircle = new SecondaryCircleView(context, finalWidth, primaryColor, secondaryColor);
        arcTwo = new ArcTwoView(context, finalWidth, primaryColor, secondaryColor);
        arcThree = new ArcThreeView(context, finalWidth, primaryColor, secondaryColor);
        innerCircle = new InnerCircleView(context, finalWidth, primaryColor, secondaryColor);
        middleCircle = new MiddleCircleView(context, finalWidth, primaryColor, secondaryColor, middleColor);
        failureIndicator = new FailureIndicator(context, finalWidth, primaryColor, secondaryColor, arcColor);
        percentText = new PercentTextView(context, finalWidth, percentColor);
    }

    public final void applyPendingChanges() {
        // Until the view has a non-zero size, every flag stays set for the next onSizeChanged. The
        // order is layout, then the percent view, then start, then stop. If both start and stop
        // are pending, the view ends up stopped.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (needsLayout) {
            animationController.applyLayout();
            needsLayout = false;
        }
        if (needsPercentView) {
            // The percent view is added last so it is drawn above every other layer. applyLayout
            // runs again so the controller lays it out too.
            addView(percentText);
            animationController.applyLayout();
            needsPercentView = false;
        }
        if (pendingStart) {
            startAnimation();
            pendingStart = false;
        }
        if (pendingStop) {
            stopAnimation();
            pendingStop = false;
        }
    }

    public void attachPercentView() {
        this.needsPercentView = true;
        applyPendingChanges();
    }

    /**
     * Before the controller exists, the request is only recorded and is carried out by
     * applyPendingChanges after the first size change.
     */
    public void stopAnimation() {
        if (animationController == null) {
            pendingStop = true;
        } else {
            animationController.stop();
        }
    }

    /**
     * For example, a call made during activity creation sets pendingStart. The first onSizeChanged
     * then builds the controller and starts it.
     */
    public void startAnimation() {
        if (animationController == null) {
            pendingStart = true;
        } else {
            animationController.start();
        }
    }

    // Keeps the view square by using the width spec for both dimensions.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A later size builds the layers anew in place of the old ones, the percentage included
        // when it was shown.
        needsPercentView |= percentText != null && percentText.getParent() == this;
        // The old layers are removed, and initController replaces the old controller. The pending
        // flags are then replayed against the new set.
        removeAllViews();
        setupLoadingView();
        applyPendingChanges();
    }

    public boolean pendingStart;
    public boolean pendingStop;
    public LoadingAnimationListener listener;

    public void setAnimationListener(LoadingAnimationListener listener) {
        this.listener = listener;
    }

    public int primaryColor;
    public int secondaryColor;
    public int middleColor;
    public int arcColor;
    public int percentColor;
    public boolean needsLayout;
    public AnimationController animationController;

    /**
     * This does nothing before the first size change, because percentText is still null. A value
     * of exactly 100 also calls start on the controller; 99 only updates the text.
     */
    public void setPercent(int percent) {
        if (percentText != null) {
            percentText.setVisibility(VISIBLE);
            percentText.setPercent(percent);
            if (percent == 100) {
                animationController.start();
            }
        }
    }

    /**
     * Only the current percentText is recolored, and the percentColor field is left unchanged. A
     * rebuild after a size change uses the attribute color again.
     */
    public void setPercentColor(int color) {
        if (percentText != null) {
            percentText.setTextColor(color);
        }
    }


}
