/*
 * Decides which screen to start next through three checks made in order: terms agreed, a stored
 * access id, and a loaded profile. openHome and navigateHome enter at the terms check, and
 * openNextScreen enters just after it. openAfterTerms either starts a screen, or starts
 * ReadProfileService and returns. Both static flags last only for the process, so a new process
 * relies on AppPrefs for the terms and starts the poller again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrozo.app.axbits.intentservices.NotificationListenerService;
import com.evrozo.app.axbits.intentservices.ReadProfileService;
import com.evrozo.app.axbits.subactivities.WelcomeActivity;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.evrozo.app.axbits.subactivities.register.RegisterActivity;

/**
 * The wall's route after start-up and after each log-in step: the terms until they are agreed,
 * then the log-in screen until there is a session, then the profile load, then the home screen
 * (with the notification poller). Services call it too, so activities start in a new task.
 */
public class Navigator {
    /** Agreed in this process; the stored agreement alone may not count (see AppPrefs). */
    private static boolean termsAgreed;
    /**
     * Set once the notification service has been started, so later visits to the home screen in
     * this process do not start it again.
     */
    private static boolean pollerStarted;

    public static void openHome(Context context) {
        // The in-process flag is checked first; once it is set, AppPrefs is not read for the
        // terms.
        if (!termsAgreed && !new AppPrefs(context).isTosAgreed()) {
            start(context, WelcomeActivity.class);
        } else {
            openAfterTerms(context);
        }
    }

    public static void navigateHome(Context context) {
        openHome(context);
    }

    /** After the terms screen: the terms are agreed, the route goes on, the terms screen closes. */
    public static void openNextScreen(Activity termsScreen) {
        // Set before the route goes on, so openAfterTerms and any later openHome skip the terms
        // screen in this process.
        termsAgreed = true;
        openAfterTerms(termsScreen);
        // The terms screen is finished only after the next screen or service has been started.
        termsScreen.finish();
    }

    private static void openAfterTerms(Context context) {
        // The literal text "NULL" as the stored access id means there is no session.
        if (new AppPrefs(context).getAccessId().equals("NULL")) {
            start(context, RegisterActivity.class);
        } else if (!WallState.profileLoaded) {
            // The service comes back here once the profile is loaded or the session is refused.
            context.startService(new Intent(context, ReadProfileService.class));
        } else {
            start(context, HomeActivity.class);
            startPoller(context);
        }
    }

    private static synchronized void startPoller(Context context) {
        if (!pollerStarted) {
            pollerStarted = true;
            context.startService(new Intent(context, NotificationListenerService.class));
        }
    }

    private static void start(Context context, Class<? extends Activity> screen) {
        Intent intent = new Intent(context, screen);
        // one screen of each kind: a screen already open (e.g. the log-in after a refused
        // password) is closed with those above it and opened afresh
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
