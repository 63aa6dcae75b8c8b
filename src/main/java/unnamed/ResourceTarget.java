package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Receives a loaded resource together with a host view.
 *
 * @param <R> The type of resource that will be received by this target.
 */
public interface ResourceTarget<R> {

    /**
     * Called when a resource is ready.
     *
     * @param resource The loaded resource.
     * @param targetHost The host of the resource.
     */
    public boolean onResourceReady(R resource, TargetHost targetHost);


    /**
     * An interface to a host of the resource.
     */
    public interface TargetHost {

        /**
         * Sets the current drawable on the view
         *
         * @param drawable The drawable to place in the view
         */
        void setDrawable(Drawable drawable);

        /**
         * Retrieves the current Drawable from the associated view.
         */
        Drawable getDrawable();

        /**
         * @return the view associated with the drawable.
         */
        View getView();
    }
}
