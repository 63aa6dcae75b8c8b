/*
 * Plays the phone's part around the app under Robolectric. A list of activity controllers serves
 * as the back stack, and its last entry is the visible screen. Most changes are not pushed to
 * Host. Instead step() polls the shadow application for new toasts, started services, started
 * activities and finished activities, and drives each controller's life cycle. Each change is
 * written to the shared log and to outside. settle, until, await and hold repeat step while moving
 * the main looper. top, find and texts read what is visible, and screenshot draws it. prepare must
 * run before the first launch.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host's part of a run, as a phone would do it: the platform's "BC" provider, the package's
 * signing certificate, the backend stand-in, and the activity and service life cycles that
 * Android drives. Used by the start runner and by the tests.
 */
public class Host {

    /**
     * Index 0 is the bottom screen and the last index is the one on top. launch pushes entries,
     * and step removes finished ones.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Lines such as "screen X", "closed X", "new intent X", "toast TEXT", "service X" and "intent
     * ACTION DATA", in the order they happened. Tests and await look for exact lines.
     */
    public final List<String> log = new ArrayList<>();
    /** The intents for other apps (a chooser, a viewer, a permission dialog, the camera), in turn. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Index into the shadow's list of shown toasts, so each toast is logged once even though that
     * list keeps growing.
     */
    private int toastsSeen = 0;
    /**
     * Increases on every start command, so each delivery gets a new start id, the first being 1.
     */
    private int startId = 0;
    /**
     * One controller per service class, reused for later starts of the same service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Static so it outlives a single test. prepare compares it with the current
     * WindowManagerGlobal to spot windows left from an earlier test.
     */
    private static WindowManagerGlobal windows;

    /** Registers "BC", gives the package its signing certificate and starts the backend. */
    public static BackendServer prepare() throws Exception {
        // Security providers are process-wide, so the provider is added only when no "BC" is
        // registered yet.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new com.android.internal.org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        Application app = RuntimeEnvironment.getApplication();
        // The path is relative to the working directory of the test run.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/backend/data/signing-cert.pem")), "UTF-8");
        // Drops the BEGIN/END armour lines. The MIME decoder skips the line breaks left in the
        // base64 body.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        // Replaces the package's signatures in the shadow package manager, so code that reads this
        // package's signatures sees this certificate.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(der)};
        // one external storage, as on a phone (Robolectric puts its public folders elsewhere), and
        // the file provider's roots found again (it keeps the first ones, the last test's folders)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // a new start of the app: the windows of screens that an earlier test left open are gone,
        // so late replies to those screens lay nothing out
        if (windows != null && windows != WindowManagerGlobal.getInstance()) {
            // Removes every root view the old window manager still holds.
            for (String name : windows.getViewRootNames()) {
                windows.removeView(windows.getRootView(name), true);
            }
        }
        windows = WindowManagerGlobal.getInstance();
        // Starts the backend last and hands it to the caller.
        return BackendServer.start();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Starts an activity as the launcher or a notification would. With FLAG_ACTIVITY_CLEAR_TOP and
     * a screen of that class open, the screens above it close; a singleTop one then gets the
     * intent (onNewIntent), any other closes too and opens afresh.
     */
    public Activity launch(Intent intent) throws Exception {
        // The component's class must be an Activity subclass, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The loop runs only when FLAG_ACTIVITY_CLEAR_TOP is set. It scans from the bottom, so the
        // lowest screen of that class is chosen.
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                boolean singleTop = RuntimeEnvironment.getApplication().getPackageManager()
                        .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
                if (!singleTop) {
                    // Finishes the matching screen and all above it, then breaks and falls through
                    // to open a fresh one. The next step() removes the finished entries.
                    for (int j = i; j < stack.size(); j++) {
                        stack.get(j).get().finish();
                    }
                    break;
                }
                // For example, with [Home, Search, Detail] and Home singleTop, Detail and Search
                // are popped, Home gets the intent, and Home is restarted because it had been
                // stopped.
                boolean stopped = stack.size() > i + 1;
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    above.get().finish();
                    // Popped screens go through pause, stop and destroy right here, so step()
                    // never sees them.
                    above.pause().stop().destroy();
                    log.add("closed " + above.get().getClass().getSimpleName());
                }
                stack.get(i).newIntent(intent);
                log.add("new intent " + type.getSimpleName());
                if (stopped) {
                    // Only a screen that had something above it was stopped. The top one is still
                    // resumed and needs no restart.
                    stack.get(i).start().resume();
                }
                return stack.get(i).get();
            }
        }
        Activity caller = current();
        // The same class already on top takes the intent without a new instance, when either the
        // intent's FLAG_ACTIVITY_SINGLE_TOP or the manifest's singleTop launch mode asks for it.
        if (caller != null && caller.getClass() == type && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                .launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            stack.get(stack.size() - 1).newIntent(intent);
            log.add("new intent " + type.getSimpleName());
            return caller;
        }
        if (caller != null) {
            // The screen being covered is paused and stopped, as Android does before a new screen
            // shows.
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup() takes the new activity through create, start, resume and visible, so it can be
        // searched and drawn at once.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        log.add("screen " + type.getSimpleName());
        return controller.get();
    }

    /**
     * Lets the app run for about the given time, as the phone would: the clock moves with real
     * time, started activities open, started services run, finished activities close and hand
     * their result back, toasts are logged. Returns early once nothing has happened for quietMs.
     */
    public void settle(long maxMs, long quietMs) throws Exception {
        // Wall-clock deadline. Each round below sleeps 20 ms of real time and also moves the
        // looper 20 ms, so delayed messages keep pace.
        long end = System.currentTimeMillis() + maxMs;
        long lastEvent = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (step()) {
                lastEvent = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastEvent > quietMs) {
                return;
            }
        }
    }

    /** Lets the app run, as settle does, until the condition holds; fails after 20 s. */
    public void until(Callable<Boolean> condition) throws Exception {
        until("the condition", condition);
    }

    public void until(String what, Callable<Boolean> condition) throws Exception {
        // 20 s wall-clock limit. The error carries the whole log to show how far the app got.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what + "; log: " + log);
            }
            // One short settle per check, so the condition is tested after every round that may
            // change it.
            settle(50, 0);
        }
    }

    /** A finger held on the view past the long-press time, then lifted. */
    public void hold(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        // Touches at (5, 5) in the view's own coordinates. The up event reuses the same down time,
        // so the two form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Max and quiet time are both 1000 ms, so this always waits the full second before the
        // finger lifts.
        settle(1000, 1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(300, 100);
    }

    /** Lets the app run, as settle does, until the log holds the line; false after maxMs. */
    public boolean await(String line, long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        // Unlike until, this stops at maxMs and returns false instead of throwing.
        while (!log.contains(line) && System.currentTimeMillis() < end) {
            settle(100, 0);
        }
        return log.contains(line);
    }

    /** One round of what Android does between frames; true when something happened. */
    public boolean step() throws Exception {
        boolean happened = false;
        Application app = RuntimeEnvironment.getApplication();
        // Toasts come first, then services, then started activities, then finished activities.
        // That way a screen started and finished within one round is launched before it is
        // removed.
        List<Toast> toasts = shadowOf(app).getShownToasts();
        while (toastsSeen < toasts.size()) {
            log.add("toast " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen++)), "text"));
            happened = true;
        }
        Intent service;
        // Drains every service start queued since the last round.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            log.add("service " + type.getSimpleName());
            // one instance per service, as on a phone: an IntentService queues its intents
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                // create() runs only the first time. Later intents go to the same instance through
                // startCommand.
                controller = Robolectric.buildService(type.asSubclass(Service.class), service).create();
                services.put(type, controller);
            }
            controller.withIntent(service).startCommand(0, ++startId);
            happened = true;
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            happened = true;
            // An intent without a component is meant for another app, so it is logged and kept in
            // outside rather than launched.
            if (started.getComponent() == null) {
                log.add("intent " + started.getAction() + " " + started.getDataString());
                outside.add(started);
            } else {
                launch(started);
            }
        }
        // Walks from the top down, so removing entry i never shifts an entry not yet visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                happened = true;
                stack.remove(i);
                log.add("closed " + activity.getClass().getSimpleName());
                // A destroyed activity already went through its life cycle. Only one that is
                // merely finishing still needs pause, stop and destroy.
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                // Only when the removed entry was the top (its index now equals the size) and a
                // screen lies below. That screen gets the result, with the closed activity's own
                // intent as the request, and is restarted.
                if (i > 0 && i == stack.size()) {
                    Activity below = stack.get(i - 1).get();
                    shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    stack.get(i - 1).start().resume();
                }
            }
        }
        return happened;
    }

    /** The views a person sees on top: a showing dialog, else a showing popup, else the screen. */
    public View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        // Unwraps the dialog's context to the activity that showed it, if there is one.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // a dialog goes with the screen that showed it
        if (dialog != null && dialog.isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            // A dialog of a destroyed screen is skipped, so a stale dialog never hides the screen
            // now on top.
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            return popup.getContentView();
        }
        // Throws NullPointerException when the stack is empty.
        return current().getWindow().getDecorView();
    }

    /** Finds a shown view by id name, or by its text or hint when the name is quoted. */
    public View find(String what) {
        // Searches the overlay first, then the screen under it. A name present on both resolves to
        // the overlay's view.
        View found = find(top(), what);
        if (found == null && top() != current().getWindow().getDecorView()) {
            found = find(current().getWindow().getDecorView(), what);
        }
        if (found == null) {
            throw new IllegalStateException("no shown view " + what);
        }
        return found;
    }

    private View find(View view, String what) {
        if (!view.isShown()) {
            return null;
        }
        // A quoted name matches a TextView whose text or hint equals it. For example "\"Sign in\""
        // matches a button labelled Sign in.
        if (what.startsWith("\"")) {
            String text = what.replace("\"", "");
            if (view instanceof TextView && (((TextView) view).getText().toString().equals(text)
                    || text.equals(String.valueOf(((TextView) view).getHint())))) {
                return view;
            }
        } else if (view.getId() > 0 && view.getResources() != null) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(what)) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        // Depth-first in child order, so the first match in layout order wins. A view that is not
        // shown cuts off its whole subtree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = find(group.getChildAt(i), what);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The texts a person sees on the screen and on anything shown over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The screen's texts come first and an overlay's after, each in depth-first layout order.
        collect(current().getWindow().getDecorView(), texts, true);
        View top = top();
        if (top != current().getWindow().getDecorView()) {
            collect(top, texts, true);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped. Kept texts are trimmed and put on one line, so a two-line
            // label reads as one entry.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, shownOnly);
            }
        }
    }

    /** Puts a file on the phone, e.g. "Movies/clip.mp4" (a bare name goes to Pictures). */
    public static File put(String name, byte[] bytes) throws Exception {
        // For example, "Movies/clip.mp4" goes to the public Movies folder as clip.mp4. For "a.png"
        // the index of '/' is -1, so substring(0) keeps the whole name and the folder is Pictures.
        // A deeper name such as "Movies/x/y.mp4" keeps "x/y.mp4" under Movies.
        String folder = name.contains("/") ? name.substring(0, name.indexOf('/')) : Environment.DIRECTORY_PICTURES;
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name.substring(name.indexOf('/') + 1));
        // Creates any missing folders, including subfolders from the name, before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** What the phone's decoder gives for the video: its size, its length and a frame. */
    public static void decodableVideo(String path) {
        // Registers metadata and one frame for this exact path, so only a retriever given the same
        // path string sees them.
        ShadowMediaMetadataRetriever.addMetadata(path, 18, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, 19, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, 9, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    /** Draws the screen, and whatever is shown over it, into a PNG file. */
    public void screenshot(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        // At least 1 by 1, because createBitmap throws on a zero width or height before the screen
        // has been laid out.
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        View top = top();
        if (top != decor && top.getWidth() > 0) {
            // Darkens the screen under an overlay. The overlay is drawn only if it has been laid
            // out with a width.
            canvas.drawColor(0x66000000);
            canvas.save();
            // Centres the overlay. For example, a 600 px wide dialog on a 720 px screen starts at
            // x 60. The vertical offset never goes below 0, so a tall overlay starts at the top.
            canvas.translate((width - top.getWidth()) / 2f, Math.max(0, (height - top.getHeight()) / 2f));
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
