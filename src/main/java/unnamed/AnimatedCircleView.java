/*
 * Draws a filled circle with a tinted bitmap centred on it, and startAnimation grows both over one
 * second. The circle radius runs from margin plus half the stroke width up to maxRadius, and the
 * bitmap side runs from 1 pixel up to maxBitmapSize. Each animator frame writes circleRadius or
 * bitmapSize and calls invalidate, so onDraw repaints with the new values. Subclasses supply the
 * drawable resource, its tint and the circle colour. When the bitmap animation ends, the inherited
 * state is set to ANIMATION_END.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

public abstract class AnimatedCircleView extends StatefulView {

    public final int tintColor;
    public Bitmap bitmap;
    public int maxRadius;
    public int maxBitmapSize;
    public float circleRadius;
    public int bitmapSize;


    public AnimatedCircleView(Context context, int size, int mainColor, int secondaryColor, int tintColor) {
        super(context, size, mainColor, secondaryColor);
        this.tintColor = tintColor;
        init();
    }

    private void init() {
        // Both maxima are a fifth of the inherited size, using integer division after the
        // multiply: size 700 gives 140 and size 100 gives 20.
        maxBitmapSize = 140 * size / 700;
        maxRadius = 140 * size / 700;
        circleRadius = margin;
        // Starts at 1 rather than 0 because createScaledBitmap rejects a width or height of 0, and
        // onDraw may run before the animation starts.
        bitmapSize = 1;
        // Calls the subclass's abstract getDrawable while this constructor is still running, so
        // its result must not depend on fields the subclass sets in its own constructor.
        bitmap = BitmapFactory.decodeResource(getResources(), getDrawable());

    }

    public final void drawBitmap(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(getDrawableTintColor(), 0));

        // Rescales the source on every draw to a bitmapSize square, then offsets by half its size
        // from the centre point (radius, radius): radius 100 and size 40 place it at 80, 80.
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
        float left = radius - bMapScaled.getWidth() / 2;
        float top = radius - bMapScaled.getHeight() / 2;
        canvas.drawBitmap(bMapScaled, left, top, paint);
    }

    public void drawCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getCircleColor());
        paint.setAntiAlias(true);
        // Uses the same centre as drawBitmap, so the bitmap stays in the middle of the circle as
        // both grow.
        canvas.drawCircle(radius, radius, circleRadius, paint);
    }

    public abstract int getDrawableTintColor();

    public abstract int getCircleColor();

    public abstract int getDrawable();

    public void startAnimation() {
        animateRadius();
        animateBitmap();
    }

    public final void animateRadius() {
        // Both animators last 1000 ms and are started back to back, so the circle and the bitmap
        // reach their maxima together.
        ValueAnimator animation = ValueAnimator.ofFloat(margin + strokeWidth / 2, maxRadius);
        animation.setDuration(1000);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                circleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animation.start();
    }

    public final void animateBitmap() {
        // ofInt keeps every frame a whole pixel count, which is what createScaledBitmap needs.
        ValueAnimator animation = ValueAnimator.ofInt(1, maxBitmapSize);
        animation.setDuration(1000);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                bitmapSize = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only this animator reports the end state; the radius animator has no end
                // listener.
                setState(AnimationState.ANIMATION_END);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is painted first so that the bitmap lands on top of it.
        drawCircle(canvas);
        drawBitmap(canvas);
    }
}
