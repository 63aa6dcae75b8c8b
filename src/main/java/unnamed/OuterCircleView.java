/*
 * Draws a single stroked circle on top of whatever StatefulView draws, using the size, colours and
 * stroke width the base class works out from the constructor arguments.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The track: a ring in the secondary colour, shown while the download runs.
 */
public class OuterCircleView extends StatefulView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OuterCircleView(Context context, int size, int mainColor, int secondaryColor) {
        super(context, size, mainColor, secondaryColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, strokeWidth));
        paint.setColor(secondaryColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre is (radius, radius) and the ring's radius is radius minus margin, both taken
        // from StatefulView.
        canvas.drawCircle(radius, radius, radius - margin, paint);
    }
}
