/*
 * Each method forwards to the matching AppContext method, so setCurrentActivity has the same
 * first-call effects here. getInstance returns the current activity, not an App.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The name MainActivity, the services and a few fragments use for the AppContext store; every
 * member reads or writes that one store.
 */
public class App {
    public static void setCurrentActivity(AppCompatActivity activity) {
        AppContext.setCurrentActivity(activity);
    }

    public static AppCompatActivity getCurrentActivity() {
        return AppContext.getCurrentActivity();
    }

    public static AppCompatActivity getInstance() {
        return AppContext.getCurrentActivity();
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
