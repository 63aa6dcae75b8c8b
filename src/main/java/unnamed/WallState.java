/*
 * Static, process-wide fields that screens and services read and write directly, with no instance
 * and no set-up beyond class loading. The attachment registry is a synchronized set of keys.
 * Callers add a key, either a local path or an attachment id, when work starts and remove it on
 * cancel or finish. The services test membership before each step, so removing a key stops further
 * work on it. postCache and cache are one synchronized map under two names.
 */
package unnamed;

import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state of the wall: content shared into the app, the camera output, the registry
 * of attachments being uploaded, counters and offsets, caches and flags.
 */
public class WallState {
    /**
     * Content shared into the app (or taken with the camera) that the new-post screen picks up
     * and then clears: the text, an image (path or URI) and a video URI.
     */
    public static String sharedText;
    public static String sharedPath;
    public static String sharedUri;

    /** Where the camera writes the picture it is asked to take. */
    public static Uri cameraImageUri;

    /** False while the manifest service has the app disabled: the update dialog is then forced. */
    public static boolean appEnabled;
    public static boolean profileLoaded;
    public static boolean adLoaded;
    public static boolean notificationsAllowed;
    public static boolean workInProgress;
    /** Set while the new-post screen is paused and while it is preparing its media. */
    public static boolean paused;
    public static boolean preparing;
    public static int changeCount;
    /** 1 while an attachment is being registered or uploaded, 0 otherwise. */
    public static int uploadState;

    /**
     * Changes made on this device that the server counts do not show yet: posts added (+) or
     * deleted (-), users followed (+) or unfollowed (-).
     */
    public static long postsCountOffset;
    public static long followingCountOffset;
    public static int firstVisibleItem;
    public static int visibleItemCount;
    public static String lastPostTime;

    /** The application's cache directory, known once the first activity registers. */
    public static String cacheDir;

    /**
     * Fetched once at class load, so every user of this field shares the library's single loader.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /** Posts already fetched, by post id (and by "NEW_NOTIFICATION" + post id). */
    public static Map<String, FeedItem> postCache = Collections.synchronizedMap(new HashMap<String, FeedItem>());
    /**
     * An alias, not a copy: a write through either name lands in the same synchronized map.
     */
    public static Map<String, FeedItem> cache = postCache;

    /**
     * Attachments in progress, by local file path and by attachment id. The services keep working
     * on an attachment only while its key is here; cancelling removes it.
     */
    private static final Set<String> activeAttachments = Collections.synchronizedSet(new HashSet<String>());

    public static void addPendingFile(String key) {
        activeAttachments.add(key);
    }

    /**
     * Same effect as addPendingFile; both names register into the one set.
     */
    public static void setActiveAttachment(String key) {
        addPendingFile(key);
    }

    /** Accepts null, which is never registered. */
    public static void removePendingFile(String key) {
        activeAttachments.remove(key);
    }

    /**
     * Removing an absent key changes nothing, so clearing twice does no harm.
     */
    public static void clearAttachment(String key) {
        removePendingFile(key);
    }

    /**
     * A plain membership test under the set's lock. A key added as a path and one added as an id
     * are separate entries, and each must be removed on its own.
     */
    public static boolean isActive(String attachmentId) {
        return activeAttachments.contains(attachmentId);
    }

    /**
     * True while the path is still registered, and false once it was removed or if it was never
     * added.
     */
    public static boolean isNotCancelled(String filePath) {
        return isActive(filePath);
    }
}
