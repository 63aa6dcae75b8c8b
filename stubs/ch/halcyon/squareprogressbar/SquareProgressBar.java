// Stand-in for ch.halcyon's SquareProgressBar: an image with a square progress outline drawn along its edge.
package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The outline runs clockwise from the top-left corner over progress percent (0 to 100) of the
 * edge; an indeterminate bar draws the whole outline. The outline is drawn only after a(true).
 */
public class SquareProgressBar extends FrameLayout {

    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    private boolean indeterminate;
    private boolean roundedCorners;
    private boolean outlineShown;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageGrayscale(boolean grayscale) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(grayscale ? 0f : 1f);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** The outline's width in dp; the image is inset by it. */
    public void setWidth(int widthDp) {
        int px = Math.round(widthDp * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(px);
        setPadding(px, px, px, px);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((double) progress);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
        invalidate();
    }

    public void setHoloColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /** The callers' obfuscated name for showing (true) or hiding (false) the progress outline. */
    public void a(boolean show) {
        outlineShown = show;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!outlineShown) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2f;
        RectF edge = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        Path outline = new Path();
        if (roundedCorners) {
            outline.addRoundRect(edge, 2 * inset, 2 * inset, Path.Direction.CW);
        } else {
            outline.addRect(edge, Path.Direction.CW);
        }
        // In this stub an indeterminate bar draws the whole outline as a still frame, unlike the
        // library, which animates a short segment moving around the edge.
        if (!indeterminate && progress < 100) {
            PathMeasure measure = new PathMeasure(outline, true);
            Path done = new Path();
            measure.getSegment(0f, (float) (measure.getLength() * Math.max(0, progress) / 100), done, true);
            outline = done;
        }
        canvas.drawPath(outline, paint);
    }
}
