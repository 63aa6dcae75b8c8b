/*
 * Animates a filled circle's radius and then moves the view to a given state. grow starts a
 * ValueAnimator from 0 to fullRadius over duration milliseconds. Each frame stores the value and
 * invalidates, and onDraw paints the circle at that radius. When the animator ends, setState
 * receives finishedState; subclasses only choose the colour, radius, duration and that state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A filled circle at the centre that grows from nothing to its full radius, then reports its
 * finished state.
 */
public abstract class GrowingCircleView extends StatefulView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float fullRadius;
    private final long duration;
    private final ViewState finishedState;
    /**
     * Zero until grow runs, so onDraw draws no visible circle before then.
     */
    private float currentRadius;

    public GrowingCircleView(Context context, int size, int mainColor, int secondaryColor, int color,
                             float fullRadius, long duration, ViewState finishedState) {
        super(context, size, mainColor, secondaryColor);
        this.fullRadius = fullRadius;
        this.duration = duration;
        this.finishedState = finishedState;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * Each call starts its own animator, and each animator calls setState when it ends.
     */
    public void grow() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, fullRadius);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after an animator is cancelled, so the finished state
                // is reported in that case too.
                setState(finishedState);
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the circle lies on top of what the superclass paints; its
        // centre is (radius, radius), taken from the inherited field.
        canvas.drawCircle(radius, radius, currentRadius, paint);
    }
}
