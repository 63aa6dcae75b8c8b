/*
 * The state is two static fields. Only setCurrentActivity writes them, under synchronized; the
 * getters read without locking. Every registration replaces the activity and nothing here clears
 * it, so after the last screen closes the field still refers to that screen.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The one store of the application context and the current (last started or resumed) activity.
 * Every activity of the wall registers itself here when it starts; services, adapters and
 * fragments read the activity back from here. App is the same store under another name.
 */
public class AppContext {
    private static AppCompatActivity currentActivity;
    private static Context applicationContext;

    /**
     * The first activity to register also records the application context, fixes the cache
     * directory of the process state and initialises Universal Image Loader, once per process.
     */
    public static synchronized void setCurrentActivity(AppCompatActivity activity) {
        // On the first call a null activity fails at getApplicationContext; on later calls it is
        // stored as it is.
        currentActivity = activity;
        if (applicationContext == null) {
            applicationContext = activity.getApplicationContext();
            WallState.cacheDir = applicationContext.getCacheDir().getAbsolutePath();
        }
        // Initialised with the application context rather than the activity, so the loader is not
        // tied to one screen's lifetime.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(applicationContext));
        }
    }

    public static AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * getActivity, get and getInstance return the same field as getCurrentActivity.
     */
    public static AppCompatActivity getActivity() {
        return currentActivity;
    }

    public static AppCompatActivity get() {
        return currentActivity;
    }

    public static AppCompatActivity getInstance() {
        return currentActivity;
    }

    /**
     * The current activity, so that dialogs can be built on it; the application context once no
     * activity is registered.
     */
    public static Context getContext() {
        // With no activity ever registered, both fields are null and so is the result.
        return currentActivity != null ? currentActivity : applicationContext;
    }
}
