/*
 * Animates one arc of the ring: sweep() runs an animator from 0 to 180 degrees, each frame stores
 * the angle and invalidates, and onDraw draws the stored angle starting at the top. When the
 * animator ends, the view moves to ARC_FINISHED.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Half of the ring drawn in the main colour, from the top, growing in one direction; reports
 * ARC_FINISHED once the half is drawn.
 */
public abstract class SweepingArcView extends StatefulView {
    private final int direction;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current arc length in degrees, from 0 to 180; each animation frame writes it and onDraw
     * reads it.
     */
    private float sweep;

    /** direction: 1 clockwise, -1 counter-clockwise. */
    public SweepingArcView(Context context, int size, int mainColor, int secondaryColor, int direction) {
        super(context, size, mainColor, secondaryColor);
        this.direction = direction;
        paint.setStyle(Paint.Style.STROKE);
        // strokeWidth comes from StatefulView; a value below 1 is raised to 1.
        paint.setStrokeWidth(Math.max(1, strokeWidth));
        paint.setColor(mainColor);
    }

    public void sweep() {
        // Each call starts a fresh animator, so the arc restarts from 0 and ARC_FINISHED is set
        // again 500 ms later.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 180f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(ViewState.ARC_FINISHED);
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = margin;
        // -90 degrees is the top of the oval; multiplying by direction makes the sweep negative
        // for -1, so the arc grows counter-clockwise. With size 100 and margin 10 the bounds run
        // from 10 to 90.
        canvas.drawArc(new RectF(inset, inset, size - inset, size - inset), -90f, direction * sweep, false, paint);
    }
}
