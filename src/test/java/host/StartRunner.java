/*
 * Runs the app under Robolectric as a scripted session. It prepares the host and copies the
 * requested files onto the device, then launches the chosen activity with the action, type and
 * extras taken from system properties. After the first settle it performs each step in
 * start.steps. Every launch and every step writes a numbered PNG of the visible screen and prints
 * the log lines since the last shot, plus the visible texts. The anonymous Host subclass shoots
 * inside launch, so a screen that opens and closes during one settle is still captured. shot and
 * logged tie the file numbers and printed log to the whole run.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: starts the backend stand-in, launches the launcher activity (or the activity a try
 * names) under Robolectric, follows each activity the app starts, and for every screen reached
 * writes target/screens/NN-Activity.png and prints the texts it shows.
 *
 * Properties: start.activity (a class name), start.action and start.type (e.g. a share:
 * android.intent.action.SEND, text/plain), start.extras ("KEY=text,KEY:int=3,KEY:uri=file:///x"),
 * start.debugMode=true, start.files ("Pictures/a.png=PATH,...": copies of this machine's files
 * on the phone), start.steps: what a person does, separated by ";":
 * click:ID or click:"Text" (a list row too), type:ID=text, enter:ID (the keyboard's action key),
 * menu:ID (an options-menu item), up (the toolbar's navigation button), back, wait:SECONDS,
 * allow or deny (the pending permission request), camera:PATH (the camera app's photo),
 * cast (the stand-in's device picked in the cast dialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    /** Also shoots every screen as it opens (a splash may close before the next step). */
    private final Host host = new Host() {
        // Every launch, including those step() makes for activities the app starts, takes a shot
        // as soon as the screen is set up.
        @Override
        public Activity launch(Intent intent) throws Exception {
            Activity activity = super.launch(intent);
            shoot("open");
            return activity;
        }
    };
    /**
     * Counts shots across the run, so file names sort in the order they were taken.
     */
    private int shot = 0;
    /**
     * How many log lines are already printed, so each shot prints only the new ones.
     */
    private int logged = 0;

    @Test
    public void start() throws Exception {
        Host.prepare();
        if (Boolean.getBoolean("start.debugMode")) {
            // Sets the static debugMode field of unnamed.AppState through reflection, before the
            // first screen is launched.
            Class.forName("unnamed.AppState").getField("debugMode").setBoolean(null, true);
        }
        File dir = new File("target/screens");
        // Old screenshots are removed, so numbering from 01 never mixes with an earlier run.
        // listFiles returns null when the folder is missing.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Each entry is NAME=PATH, and entries without '=' (such as the empty default) are
        // skipped. A video extension, in any case, also gets decoder metadata.
        for (String file : System.getProperty("start.files", "").split(",")) {
            if (file.contains("=")) {
                String name = file.substring(0, file.indexOf('='));
                File put = Host.put(name, Files.readAllBytes(Paths.get(file.substring(file.indexOf('=') + 1))));
                if (name.matches("(?i).+\\.(mp4|3gp|mkv|webm|mov)")) {
                    Host.decodableVideo(put.getPath());
                }
            }
        }
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        // With no start.type the type is set to null.
        intent.setType(System.getProperty("start.type"));
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                System.getProperty("start.activity", "com.evrozo.app.GoogleSignInActivity")));
        // For example, "KEY:int=3" strips the four-character ":int" and puts the integer 3 under
        // KEY. ":uri" is also four characters and gives a Uri. A value cannot hold a comma, since
        // entries are split on it.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else if (key.endsWith(":uri")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Uri.parse(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity first = host.launch(intent);
        // start.settle (default 15 s) bounds the wait, and the wait ends after 1.5 s of quiet.
        host.settle(Long.getLong("start.settle", 15000), 1500);
        // launch already shot the first screen. A second shot is taken only when the app has moved
        // on to another one.
        if (host.current() != first) {
            shoot("start");
        }
        for (String step : System.getProperty("start.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            // Every step acts on the screen on top at that moment.
            Activity activity = host.current();
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.equals("up")) {
                up(activity.getWindow().getDecorView());
            } else if (step.startsWith("wait:")) {
                // WAIT:SECONDS with quiet time Long.MAX_VALUE always runs the full time, even when
                // nothing happens.
                host.settle(Long.parseLong(step.substring(5)) * 1000, Long.MAX_VALUE);
            } else if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(id(step.substring(5)));
            } else if (step.startsWith("click:")) {
                View view = host.find(step.substring(6));
                // a touch goes to the innermost clickable view, or to the list row
                while (!view.isClickable() && view.getParent() instanceof View
                        && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    // A non-clickable row is clicked through its list, with the row's position and
                    // the adapter's id for it.
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            } else if (step.startsWith("type:")) {
                // Everything before the first '=' is the view name, and everything after it is the
                // text, which may itself contain '='.
                String target = step.substring(5, step.indexOf('='));
                ((TextView) host.find(target)).setText(step.substring(step.indexOf('=') + 1));
            } else if (step.startsWith("enter:")) {
                TextView field = (TextView) host.find(step.substring(6));
                // Masking the IME options leaves the action id (for example search or done), which
                // is passed as if the keyboard's action key were pressed.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            } else if (step.equals("allow") || step.equals("deny")) {
                Intent request = asked("android.content.pm.action.REQUEST_PERMISSIONS");
                String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                // A new int array is all zeros, which equals PERMISSION_GRANTED, so "allow" needs
                // no fill.
                int[] results = new int[names.length];
                if (step.equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // Answers the pending request as the system's permission dialog would, with the
                // names and a result for each.
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            } else if (step.startsWith("camera:")) {
                Intent capture = asked(MediaStore.ACTION_IMAGE_CAPTURE);
                // Writes the photo to the URI the app passed as EXTRA_OUTPUT, then reports success
                // with no data intent.
                try (OutputStream out = activity.getContentResolver().openOutputStream(
                        (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(Files.readAllBytes(Paths.get(step.substring(7))));
                }
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
            } else if (step.equals("cast")) {
                // connectStandInDevice is called on the shared CastContext's session manager for
                // this activity.
                CastContext.getSharedInstance(activity).getSessionManager().connectStandInDevice();
            } else {
                // A misspelt step fails the run instead of being skipped.
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(step);
        }
    }

    /** The latest request of the app to another app with this action, now answered. */
    private Intent asked(String action) {
        // Searches from the newest request. The match is removed, so one request is never answered
        // twice, and a missing one throws.
        for (int i = host.outside.size() - 1; i >= 0; i--) {
            if (action.equals(host.outside.get(i).getAction())) {
                return host.outside.remove(i);
            }
        }
        throw new IllegalStateException("nothing asks for " + action);
    }

    /** Taps the toolbar's navigation (up or drawer) button. */
    private static boolean up(View view) {
        // The navigation button is the Toolbar's ImageButton whose drawable is the very object
        // returned by getNavigationIcon.
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    return child.performClick();
                }
            }
        }
        // Depth-first over all children. It stops at the first Toolbar whose navigation button
        // took the click and returns false when none is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (up(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up an id name in the app's own package. getIdentifier returns 0 for a name it does not
     * know.
     */
    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private void show(String step) throws Exception {
        host.settle(Long.getLong("start.settle", 15000), 1500);
        shoot(step);
    }

    /**
     * Prints the log lines gathered since the last shot, then names the file after the shot count
     * and the top screen's class. For example, the third shot on SearchActivity is
     * 03-SearchActivity.png. With no screen left, only the name is printed.
     */
    private void shoot(String step) throws Exception {
        while (logged < host.log.size()) {
            System.out.println("   " + host.log.get(logged++));
        }
        String name = host.current() == null ? "none" : host.current().getClass().getSimpleName();
        File file = new File(String.format("target/screens/%02d-%s.png", ++shot, name));
        System.out.println("== " + file.getName() + " after " + step);
        if (host.current() != null) {
            host.screenshot(file);
            for (String text : host.texts()) {
                System.out.println("   | " + text);
            }
        }
    }
}
