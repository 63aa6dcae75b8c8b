/*
 * Checks and requests the four permission groups needed to create a post. Checks use the
 * application context, while requests go through the fragment found under NewPostFragment's class
 * name in HomeActivity.instance, so the answers arrive in that fragment with request codes 1 to 4.
 * A request is dropped silently when that fragment is missing or not added, so callers cannot
 * assume a dialog appeared.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;

/**
 * The run-time permissions the new-post screen needs: storage, camera, audio and location. The
 * requests are made through that screen's fragment, so the answers come back to its
 * onRequestPermissionsResult.
 */
public class PermissionHelper {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static boolean isGranted() {
        return !needsStorage() && !needsCamera() && !needsAudio() && !needsLocation();
    }

    public static boolean needsStorage() {
        return needs(STORAGE);
    }

    public static boolean needsCamera() {
        return needs(CAMERA);
    }

    public static boolean needsAudio() {
        return needs(AUDIO);
    }

    public static boolean needsLocation() {
        return needs(LOCATION);
    }

    public static void requestStorage() {
        request(STORAGE, 1);
    }

    public static void requestCamera() {
        request(CAMERA, 2);
    }

    public static void requestAudio() {
        request(AUDIO, 3);
    }

    public static void requestLocation() {
        request(LOCATION, 4);
    }

    /**
     * Stops at the first permission that is not granted, so a group with one of its two
     * permissions granted still needs a request.
     */
    private static boolean needs(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** The new-post fragment is the one shown under its class name, also while it is being created. */
    private static void request(String[] permissions, int requestCode) {
        // HomeActivity.instance must be set before any request is made, or this throws
        // NullPointerException.
        Fragment newPostScreen = HomeActivity.instance.getSupportFragmentManager()
                .findFragmentByTag(NewPostFragment.class.getName());
        if (newPostScreen != null && newPostScreen.isAdded()) {
            newPostScreen.requestPermissions(permissions, requestCode);
        }
    }
}
