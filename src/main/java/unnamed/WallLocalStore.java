/*
 * Loads everything from one private preferences file the first time the singleton is built, then
 * works from in-memory sets, maps and a list. After each change it rewrites only the entry that
 * changed, with apply(). Sets and the notification list are stored as JSON arrays; the share and
 * download counts are stored as JSON objects keyed by post id. All state-changing and reading
 * methods synchronize on the single instance, so a read never sees another thread's change half
 * made.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device's record of its social actions and of the social notifications it received: posts
 * liked, shared and downloaded, users followed, comment votes, and the notification list. It is
 * kept in the app's preferences, so it survives a restart.
 */
public class WallLocalStore {
    /**
     * Built lazily by getInstance and never replaced afterwards.
     */
    private static WallLocalStore instance;

    private final SharedPreferences prefs;
    /**
     * LinkedHashSet instances from readSet, so a saved array keeps the order in which entries were
     * added.
     */
    private final Set<String> likes;
    /**
     * Maps a post id to its count; a post that was never counted is absent and reads as 0.
     */
    private final Map<String, Integer> shares;
    private final Map<String, Integer> downloads;
    private final Set<String> following;
    private final Set<String> votes;
    /**
     * Newest first: index 0 holds the latest notification.
     */
    private final ArrayList<WallNotification> notifications = new ArrayList<>();
    /**
     * The next id to assign. It is saved with the list, so ids keep rising across restarts and a
     * deleted notification's id is not handed out again.
     */
    private int nextNotificationId;

    private WallLocalStore(Context context) {
        prefs = context.getSharedPreferences("axbits_local_store", Context.MODE_PRIVATE);
        likes = readSet("likes");
        shares = readCounts("shares");
        downloads = readCounts("downloads");
        following = readSet("following");
        votes = readSet("votes");
        nextNotificationId = prefs.getInt("next_notification_id", 0);
        // If the stored list fails to parse, the error is logged; notifications read before the
        // failure are kept and the rest are dropped.
        try {
            JSONArray stored = new JSONArray(prefs.getString("notifications", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                notifications.add(WallNotification.fromJson(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized WallLocalStore getInstance() {
        if (instance == null) {
            // Uses the application context, so the singleton keeps no reference to an activity.
            instance = new WallLocalStore(AppContext.getContext().getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean isLiked(String postId) {
        return likes.contains(postId);
    }

    public synchronized void addLike(String postId) {
        likes.add(postId);
        // The whole set is rewritten on each call; apply() writes to disk in the background.
        saveSet("likes", likes);
    }

    public synchronized int getShareCount(String postId) {
        return count(shares, postId);
    }

    public synchronized void addShare(String postId) {
        increment(shares, "shares", postId);
    }

    public synchronized int getDownloadCount(String postId) {
        return count(downloads, postId);
    }

    public synchronized void addDownload(String postId) {
        increment(downloads, "downloads", postId);
    }

    public synchronized boolean isFollowing(String username) {
        return following.contains(username);
    }

    /** True when the user was not followed before. */
    public synchronized boolean addFollowing(String username) {
        // Set.add returns false for a name that is already present, and that value becomes the
        // result; the set is saved either way.
        boolean changed = following.add(username);
        saveSet("following", following);
        return changed;
    }

    /**
     * Alias of addFollowing, which takes the lock.
     */
    public boolean follow(String username) {
        return addFollowing(username);
    }

    /** True when the user was followed before. */
    public synchronized boolean removeFollowing(String username) {
        boolean changed = following.remove(username);
        saveSet("following", following);
        return changed;
    }

    public boolean unfollow(String username) {
        return removeFollowing(username);
    }

    /** Comment votes: a like is kept under the comment id, a dislike under the id plus "XXX". */
    public synchronized boolean contains(String key) {
        // Likes and dislikes are separate entries; nothing here removes one when the other is
        // added.
        return votes.contains(key);
    }

    public synchronized void add(String key) {
        votes.add(key);
        saveSet("votes", votes);
    }

    /** The newest notification comes first. */
    public synchronized void addNotification(String text, int type, String action, String notificationTime, String systemTime) {
        // The id is used and then incremented, so the first notification gets 0 and the next gets
        // 1. Inserting at index 0 shifts every existing entry, so positions change after each
        // addition.
        notifications.add(0, new WallNotification(nextNotificationId++, text, type, action, notificationTime, systemTime));
        saveNotifications();
    }

    /** A copy, newest first; later changes show in the next copy. */
    public synchronized ArrayList<WallNotification> getNotifications() {
        return new ArrayList<>(notifications);
    }

    public ArrayList<WallNotification> getItems() {
        return getNotifications();
    }

    public synchronized void markAsRead(int id) {
        // Checks every entry instead of stopping at the first match. An unknown id changes
        // nothing, but the list is still saved.
        for (WallNotification notification : notifications) {
            if (notification.getId() == id) {
                notification.readStatus = WallNotification.READ;
            }
        }
        saveNotifications();
    }

    public synchronized void deleteNotification(int id) {
        // Iterator.remove lets entries be deleted during the loop without a
        // ConcurrentModificationException; every entry with the id is removed.
        Iterator<WallNotification> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id) {
                iterator.remove();
            }
        }
        saveNotifications();
    }

    public synchronized void clear() {
        // Only notifications are cleared; likes, counts, follows, votes and the id counter stay as
        // they are.
        notifications.clear();
        saveNotifications();
    }

    private Set<String> readSet(String key) {
        // A missing key reads as an empty array and gives an empty set. On bad JSON, the entries
        // read before the error are kept.
        Set<String> set = new LinkedHashSet<>();
        try {
            JSONArray stored = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                set.add(stored.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return set;
    }

    private void saveSet(String key, Set<String> set) {
        // new JSONArray(Collection) follows the set's iteration order.
        prefs.edit().putString(key, new JSONArray(set).toString()).apply();
    }

    private Map<String, Integer> readCounts(String key) {
        Map<String, Integer> counts = new HashMap<>();
        try {
            // A missing key reads as an empty object and gives an empty map.
            JSONObject stored = new JSONObject(prefs.getString(key, "{}"));
            Iterator<String> ids = stored.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                counts.put(id, stored.getInt(id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return counts;
    }

    private static int count(Map<String, Integer> counts, String postId) {
        Integer count = counts.get(postId);
        // An absent post gives 0 instead of a NullPointerException from unboxing.
        return count == null ? 0 : count;
    }

    private void increment(Map<String, Integer> counts, String key, String postId) {
        // Example: with counts {a=2}, post a becomes 3 and post b becomes 1. The whole map is then
        // saved under key.
        counts.put(postId, count(counts, postId) + 1);
        prefs.edit().putString(key, new JSONObject(counts).toString()).apply();
    }

    private void saveNotifications() {
        JSONArray stored = new JSONArray();
        // If toJson throws, the loop stops and only the entries put before that point are saved.
        try {
            for (WallNotification notification : notifications) {
                stored.put(notification.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list and the id counter go in one edit, so both are written together.
        prefs.edit().putString("notifications", stored.toString())
                .putInt("next_notification_id", nextNotificationId).apply();
    }
}
