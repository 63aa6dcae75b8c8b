package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Does nothing on every callback. Subclass it and override only the callbacks you need.
 */
public class EmptyImageLoadListener implements ImageLoadListener
{
    @Override
    public void onLoadStarted(String uri, View view)
    {
    }

    @Override
    public void onLoadComplete(String uri, View view, Bitmap loadedImage)
    {
    }

    @Override
    public void onLoadFailed(String uri, View view, LoadException failReason)
    {
    }

    @Override
    public void onLoadCancelled(String uri, View view)
    {
    }
}
