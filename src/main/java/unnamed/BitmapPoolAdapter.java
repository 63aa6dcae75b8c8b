package unnamed;

import android.graphics.Bitmap;

/**
 * An {@link BitmapDecoder.BitmapProvider} adapter that wraps a {@link BitmapPool}.
 */
public class BitmapPoolAdapter implements BitmapDecoder.BitmapProvider {
    public final BitmapPool pool;

    public BitmapPoolAdapter(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
        // A bitmap the pool refuses is recycled at once, so callers must not touch it after
        // release.
        if (!pool.put(bitmap)) {
            bitmap.recycle();
        }
    }
}
