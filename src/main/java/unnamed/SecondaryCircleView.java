/*
 * Extends StatefulView by drawing a filled dot in the secondary color near the top-right, with
 * insets scaled from size. It also adds an exit animation that slides the view down and then fades
 * it, setting the state to SECONDARY_CIRCLE_FINISHED when done. initDimensions2 runs after super
 * because the insets and paint read size and secondaryColor, which are inherited fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class SecondaryCircleView extends StatefulView {
    public int rightInset;
    public int bottomInset;

    public Paint paint;

    public SecondaryCircleView(Context context, int size, int mainColor, int secondaryColor) {
        super(context, size, mainColor, secondaryColor);
        initDimensions2();
    }

    private void initDimensions2() {
        // Insets are fixed fractions of size, 150/700 and 50/700, with integer division
        // truncating: size 350 gives 75 and 25.
        rightInset = size * 150 / 700;
        bottomInset = size * 50 / 700;
        initPaint();
    }

    public void drawDot(Canvas canvas) {
        // The dot's center lies rightInset from the right edge and bottomInset above radius, and
        // margin serves as its radius.
        canvas.drawCircle(getWidth() - rightInset, radius - bottomInset, margin, paint);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(secondaryColor);
        paint.setAntiAlias(true);
    }

    public void playExitAnimation() {
        // For size 700 the slide covers 260 pixels downward.
        int newY = size * 260 / 700;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, newY);
        translateAnimation.setStartOffset(200);
        translateAnimation.setDuration(1000);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        // The slide's 200 ms offset plus its 1000 ms run ends at 1200 ms. The fade then starts at
        // 1300 ms and lasts 200 ms, so the set ends at 1500 ms.
        alphaAnimation.setStartOffset(1300);
        alphaAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Keeps the moved, faded end state instead of snapping back.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setState(ViewState.SECONDARY_CIRCLE_FINISHED);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(animationSet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The parent draws first, so the dot is painted on top.
        super.onDraw(canvas);
        drawDot(canvas);
    }
}
