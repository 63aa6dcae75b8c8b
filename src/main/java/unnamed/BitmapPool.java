package unnamed;

import android.graphics.Bitmap;

/**
 * A pool of reusable {@link android.graphics.Bitmap} objects.
 */
public interface BitmapPool {

    /**
     * Returns a {@link android.graphics.Bitmap} of the given width, height, and configuration.
     *
     * @param width  The width of the requested Bitmap.
     * @param height The height of the requested Bitmap.
     * @param config The configuration of the requested Bitmap.
     */
    Bitmap getDirty(int width, int height, Bitmap.Config config);

    /**
     * Returns a {@link android.graphics.Bitmap} of the given width, height, and configuration.
     *
     * @param width  The width of the requested Bitmap.
     * @param height The height of the requested Bitmap.
     * @param config The configuration of the requested Bitmap.
     */
    Bitmap get(int width, int height, Bitmap.Config config);

    /**
     * Offers the given {@link android.graphics.Bitmap Bitmap} to the pool.
     *
     * @param bitmap The {@link android.graphics.Bitmap} to add to the pool.
     * @return {@code true} if the {@link android.graphics.Bitmap} was added to the pool.
     */
    boolean put(Bitmap bitmap);

    /**
     * Clears all {@link android.graphics.Bitmap Bitmap} data from the pool.
     */
    void clearMemory();

    /**
     * Trims the pool's memory usage for the given level.
     *
     * @param level The trim level.
     */
    void trimMemory(int level);
}
