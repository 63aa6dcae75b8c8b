/*
 * Static helpers bring a test from MainActivity to HomeActivity as a signed-in account would.
 * start prepares the backend, resets the app statics through reset, then launches MainActivity
 * with any extras. home calls start and waits until HomeActivity is on top. until, back, click and
 * tapNavigation each act on host's top activity and then run the looper, so the result is visible
 * to the next check. Host.prepare has to come before reset, and both before the launch.
 */
package com.evrozo.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.robolectric.RuntimeEnvironment;

import host.Host;
import unnamed.ActiveDeviceState;
import unnamed.AnimeDatabaseHelper;
import unnamed.AppState;
import unnamed.CoinsStore;

/**
 * Test helper: an account's anime start as after sign-in (com.evrozo.app.MainActivity loads the
 * config, the account status and the lists) up to the home screen, with debugMode set as a try
 * sets it. Resets the app statics the tests rely on; the database is fresh per test.
 */
final class AnimeStart {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private AnimeStart() {
    }

    /**
     * Nulls each static singleton and activity reference so they are rebuilt for the new test's
     * application and do not point at the previous test's objects.
     */
    static void reset(String email) {
        AppState.debugMode = true;
        AppState.userEmail = email;
        AppState.userName = "Tester";
        AnimeDatabaseHelper.instance = null;
        AnimeDatabaseHelper.contextInstance = null;
        // The chained assignment nulls all three static references in one statement.
        HomeActivity.activity = HomeActivity.context = HomeActivity.instance = null;
        HomeActivity.favoritesListener = null;
        HomeActivity.loginHandler = null;
        NotificationActivity.handler = null;
        ActiveDeviceState.instance = null;
        CoinsStore.instance = null;
    }

    /** Launches the start-up screen as sign-in or a notification tap does. */
    static void start(Host host, String email, Intent extras) throws Exception {
        // The backend it returns is not kept here. Callers that need it call Host.prepare
        // themselves.
        Host.prepare();
        reset(email);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.evrozo.app.MainActivity.class);
        // A null extras gives a plain launch. Otherwise its bundle, such as a notification's
        // payload, is merged into the intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        host.launch(intent);
    }

    static HomeActivity home(Host host, String email) throws Exception {
        start(host, email, null);
        HomeActivity home = until(host, HomeActivity.class);
        // Lets the home screen finish its own loading before the caller inspects it.
        host.settle(2000, 300);
        return home;
    }

    /** Lets the app run until an activity of this type is on top. */
    static <T extends Activity> T until(Host host, Class<T> type) throws Exception {
        // The type's simple name labels the wait, for example "HomeActivity".
        host.until(type.getSimpleName(), () -> type.isInstance(host.current()));
        return type.cast(host.current());
    }

    /** Presses back on the top screen and lets it close. */
    static void back(Host host) throws Exception {
        host.current().onBackPressed();
        host.settle(2000, 200);
    }

    /** Taps a shown view (by id name, or by its text when quoted), or the row holding it. */
    static void click(Host host, String what) throws Exception {
        View view = host.find(what);
        // performClick returns false when the view has no click listener. The parent then gets the
        // click, for example the list row around a label.
        if (!view.performClick()) {
            ((View) view.getParent()).performClick();
        }
        host.settle(2000, 200);
    }

    /** Taps the toolbar's navigation icon. */
    static void tapNavigation(Host host) throws Exception {
        Toolbar toolbar = (Toolbar) host.find("toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation icon is the toolbar's ImageButton child. Every ImageButton child is
            // clicked, not only the first.
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        host.settle(2000, 200);
    }
}
