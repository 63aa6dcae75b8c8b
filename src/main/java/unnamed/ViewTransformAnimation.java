package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Manipulates relevant transformation attributes directly on the wrapped view
 * and invalidates the view's parent in order to redraw.
 */
public final class ViewTransformAnimation extends Animation {
    /** True below API level 11. */
    public static final boolean PRE_HONEYCOMB =
            Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Weak keys, so this map never keeps a view alive.
     */
    public static final WeakHashMap<View, ViewTransformAnimation> ANIMATORS_BY_VIEW
            = new WeakHashMap<>();
    public final Camera camera = new Camera();
    /**
     * Also weak. Methods that read it do nothing, or return 0, once the view is collected.
     */
    public final WeakReference<View> viewRef;

    public float alpha = 1f;
    public boolean hasPivot;
    public float pivotX;
    public float pivotY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translationX;
    public float translationY;

    // Bounds before a change which affects bounds.
    public final RectF previousBounds = new RectF();

    // Scratch storage for computing and applying matrices.
    public final RectF tempBounds = new RectF();
    public final Matrix matrix = new Matrix();

    public static ViewTransformAnimation getOrCreate(View view) {
        ViewTransformAnimation result = ANIMATORS_BY_VIEW.get(view);
        // Reused only while it is still the view's current animation. If another animation
        // replaced it, a fresh one is made and installed.
        if (result == null || result != view.getAnimation()) {
            result = new ViewTransformAnimation(view);
            ANIMATORS_BY_VIEW.put(view, result);
        }
        return result;
    }

    public ViewTransformAnimation(View view) {
        // A zero-length animation with fill-after keeps the transform applied after it ends, so
        // the properties act as lasting state.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    /**
     * Computes the location of the bounds with the target view's current state.
     *
     * @param bounds the bounds to fill
     * @param view the target view
     */
    public final void computeBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        applyTransform(matrix, view);
        matrix.mapRect(bounds);
        // Offset into the parent's coordinates, which the parent's invalidate expects.
        bounds.offset(view.getLeft(), view.getTop());

        // If the bounds are upside down (i.e. one of the scale values is negative),
        // we need to re-adjust the points to be sorted
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = f;
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation trans) {
        View view = viewRef.get();
        if (view != null) {
            trans.setAlpha(alpha);
            applyTransform(trans.getMatrix(), view);
        }
    }

    @SuppressWarnings("unused")
    public float getAlpha() {
        return alpha;
    }

    @SuppressWarnings("unused")
    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * After changing a transformation property which affects the bounds of the view, we should
     * invalidate the parent, taking care to invalidate both where the bound was prior to the
     * change and where it will be after the change.
     */
    public final void invalidateParent() {
        View view = viewRef.get();
        if (view == null || view.getParent() == null) {
            return;
        }
        RectF tempBounds = this.tempBounds;
        computeBounds(tempBounds, view);
        // Rounded outward below: a left of 10.4 becomes 10 and a right of 20.2 becomes 21, so
        // partly covered pixels are redrawn too.
        tempBounds.union(previousBounds);
        ((View) view.getParent()).invalidate(
                (int) Math.floor(tempBounds.left),
                (int) Math.floor(tempBounds.top),
                (int) Math.ceil(tempBounds.right),
                (int) Math.ceil(tempBounds.bottom));
    }

    /**
     * Before changing a transformation property which affects the bounds of the view, we should
     * store what the bounds were so we can invalidate the area both before and after the change.
     */
    public final void updateBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(previousBounds, view);
        }
    }

    @SuppressWarnings("unused")
    public void setAlpha(float alpha) {
        // Alpha does not change the bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @SuppressWarnings("unused")
    public void setPivotX(float pivotX) {
        // The first call always applies, because until then the pivot was the view's center. After
        // that the other axis uses its stored value (0 unless set) instead of the center.
        if (!hasPivot || this.pivotX != pivotX) {
            updateBounds();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    @SuppressWarnings("unused")
    public void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            updateBounds();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    @SuppressWarnings("unused")
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            updateBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    @SuppressWarnings("unused")
    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            updateBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    @SuppressWarnings("unused")
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            updateBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    @SuppressWarnings("unused")
    public void setY(float y) {
        // y is in parent coordinates. Example: with top 100, setY(130) stores translationY 30.
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    public final void applyTransform(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        float px = hasPivot ? pivotX : width / 2.0f;
        float py = hasPivot ? pivotY : height / 2.0f;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;

        // Camera.getMatrix overwrites the matrix, so rotation must come first; scale and
        // translation are appended after it.
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            // Shift to the pivot, rotate, then shift back, so the rotation turns about the pivot.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        // Without rotation the incoming matrix is kept and only appended to, which is why
        // computeBounds resets it first.
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if ((scaleX != 1.0f) || (scaleY != 1.0f)) {
            // Scaling is about the origin, and the translation moves the pivot back. Example:
            // width 100, pivot 50, scaleX 2 gives -50, so point 50 maps to 100 and then back to
            // 50.
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(
                    -(px / width) * ((scaleX * width) - width),
                    -(py / height) * ((scaleY * height) - height));
        }

        // Applied last so the translation is neither scaled nor rotated.
        matrix.postTranslate(this.translationX, this.translationY);
    }
}
