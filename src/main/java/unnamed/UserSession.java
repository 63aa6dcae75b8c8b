/*
 * Holds eight profile fields that parse fills from one JSON object and that the getters return;
 * several getters are other names for the same field. The setLastPost methods overwrite the
 * picture fields after an upload and change only this in-memory object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile as the account service returns it. getInstance() (also named getSession()
 * and current()) is the signed-in user's profile: one object for the whole process, filled in
 * place when the profile loads, so every holder of it sees the loaded values. Other users'
 * profiles are separate instances.
 */
public class UserSession {
    /**
     * Created when the class loads, so all three accessors return the same non-null object.
     */
    private static final UserSession session = new UserSession();

    public String username;
    public String fullName;
    public String profileThumbUrl;
    public String profilePicUrl;
    public String pictureVersion;
    public long postsCount;
    public long followingCount;
    public long followersCount;

    public static UserSession getInstance() {
        return session;
    }

    public static UserSession getSession() {
        return session;
    }

    public static UserSession current() {
        return session;
    }

    /** Every key is required; on a missing one nothing is changed. */
    public void parse(JSONObject profile) throws JSONException {
        // All values are read into locals before any field is set. A JSONException from a missing
        // key, or from getLong on a value that is not numeric, therefore leaves the previous
        // profile intact.
        String username = profile.getString("USER");
        String fullName = profile.getString("FULL_NAME");
        String profileThumbUrl = profile.getString("PROFILE_URL");
        String profilePicUrl = profile.getString("PROFILE_BIG_URL");
        String pictureVersion = profile.getString("LAST_MODIFIED");
        long postsCount = profile.getLong("POSTS");
        long followingCount = profile.getLong("FOLLOWING");
        long followersCount = profile.getLong("FOLLOWERS");
        // The eight fields are assigned together in one block synchronized on this object.
        synchronized (this) {
            this.username = username;
            this.fullName = fullName;
            this.profileThumbUrl = profileThumbUrl;
            this.profilePicUrl = profilePicUrl;
            this.pictureVersion = pictureVersion;
            this.postsCount = postsCount;
            this.followingCount = followingCount;
            this.followersCount = followersCount;
        }
    }

    /**
     * Does the same as parse; a JSONException passes to the caller.
     */
    public void loadProfile(JSONObject profile) throws JSONException {
        parse(profile);
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    /**
     * Returns the username; there is no separate id field.
     */
    public String getUserId() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return fullName;
    }

    /** The small profile picture. */
    public String getProfileThumbUrl() {
        return profileThumbUrl;
    }

    /**
     * Returns the same thumbnail URL as getProfileThumbUrl.
     */
    public String getProfileUrl() {
        return profileThumbUrl;
    }

    /** The full-size profile picture. */
    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     * The version of the profile picture (a number that grows with each new picture); the cached
     * copy of the picture is replaced when it grows.
     */
    public String getId() {
        // Returns pictureVersion, which is either the LAST_MODIFIED value from parse or the time
        // given to setLastPostTime.
        return pictureVersion;
    }

    public long getPostsCount() {
        return postsCount;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public long getFollowersCount() {
        return followersCount;
    }

    /** A newly uploaded profile picture: its thumbnail, its full-size file and its time. */
    public void setLastPostThumbUrl(String url) {
        profileThumbUrl = url;
    }

    public void setLastPostDownloadUrl(String url) {
        profilePicUrl = url;
    }

    public void setLastPostTime(String time) {
        pictureVersion = time;
    }
}
