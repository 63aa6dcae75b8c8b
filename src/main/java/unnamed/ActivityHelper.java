/*
 * applyDisplaySettings puts the immersive flags on the decor view. onContentViewSet installs a
 * listener that asks a DelayedActivity to apply them again once the navigation bar has appeared.
 * The listener keeps the activity it was made for.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The display settings of DelayedActivity's screens: the navigation bar stays hidden (immersive,
 * a swipe shows it for a moment). Whenever it shows again, the settings are applied once more a
 * moment later.
 */
public class ActivityHelper {
    /**
     * LAYOUT_STABLE keeps the content from shifting as the bar comes and goes; IMMERSIVE_STICKY
     * lets a swipe show the bar only briefly.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void applyDisplaySettings(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void onContentViewSet(final Activity activity) {
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared HIDE_NAVIGATION bit means the bar is showing; 300 ms later the
                // activity reapplies the settings. Activities that are not DelayedActivity get no
                // second pass from here.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && activity instanceof DelayedActivity) {
                    ((DelayedActivity) activity).scheduleDelayed(300);
                }
            }
        });
    }
}
