package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the bitmap together with the Task2 and LoadedFrom values passed by the caller.
 */
public interface BitmapLoader{
    void load(Bitmap bitmap, Task2 task2, LoadedFrom loadedFrom);
}
