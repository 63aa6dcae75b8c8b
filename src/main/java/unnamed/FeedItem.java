/*
 * Parses one post object into final fields in a single constructor pass. If a required key is
 * absent, getString, getJSONObject or getLong throws JSONException, so no half-built post is
 * produced. The author and media get their own sub-objects, and the status gets the summary URL
 * and key; the getters return the parsed fields unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post, parsed from a "POSTS" object of the feed, of a new post's reply or of the post-info
 * service. Its parts: the author (a UserInfo), the text (a PostStatus whose text is fetched from
 * its summary URL) and the media, absent for a text-only post.
 */
public class FeedItem {
    public final String postId;
    public final String timestamp;
    public final UserInfo author;
    public final PostStatus status;
    public final MediaItem media;
    public final long likesCount;
    public final long sharesCount;
    public final long downloadsCount;
    public final long commentsCount;

    public FeedItem(JSONObject post) throws JSONException {
        postId = post.getString("POST_ID");
        timestamp = post.getString("TIME_STAMP");
        author = new UserInfo(post.getJSONObject("USER"));
        status = new PostStatus(post.getString("SUMMARY_URL"), post.getString("SUMMARY_KEY"));
        // isNull is true both for an absent MEDIA key and for an explicit JSON null, so either
        // gives a null media, and callers of getMedia must check for null.
        media = post.isNull("MEDIA") ? null : new MediaItem(post.getJSONObject("MEDIA"));
        // getLong also accepts a count written as a numeric string.
        likesCount = post.getLong("LIKES");
        sharesCount = post.getLong("SHARES");
        downloadsCount = post.getLong("DOWNLOADS");
        commentsCount = post.getLong("COMMENTS");
    }

    public String getPostId() {
        return postId;
    }

    /** Epoch milliseconds as text. */
    public String getTimestamp() {
        return timestamp;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public PostStatus getStatus() {
        return status;
    }

    public MediaItem getMedia() {
        return media;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public long getSharesCount() {
        return sharesCount;
    }

    public long getDownloadsCount() {
        return downloadsCount;
    }

    public long getCommentsCount() {
        return commentsCount;
    }
}
