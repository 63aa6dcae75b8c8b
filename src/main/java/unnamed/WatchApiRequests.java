/*
 * Each public method maps one user action to a fixed group name, action name and extra DATA
 * fields, then hands them to send. send does all the building and network work on AsyncTask's
 * shared thread pool, so a caller on the main thread returns at once and never learns the outcome.
 */
package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Fire-and-forget reports to the anime action server, sent like ProgressReporter's:
 * {"ACTION": group, "DATA": {"ACTION": action, "EMAIL": the signed-in email, ...}} encoded by
 * JsonRequestEncoder after AppConfig.getAnimeActionUrl(). The reply is not read; a failure is
 * only printed.
 */
public class WatchApiRequests {

    public static void addFavorite(String animeLocation) {
        send("ANIME_ACTION", "ADD_FAVORITE", "ANIME_LOCATION", animeLocation);
    }

    public static void removeFavorite(String animeLocation) {
        send("ANIME_ACTION", "REMOVE_FAVORITE", "ANIME_LOCATION", animeLocation);
    }

    public static void addFollower(String animeLocation) {
        send("ANIME_ACTION", "ADD_FOLLOWER", "ANIME_LOCATION", animeLocation);
    }

    public static void removeFollower(String animeLocation) {
        send("ANIME_ACTION", "REMOVE_FOLLOWER", "ANIME_LOCATION", animeLocation);
    }

    public static void addRating(String animeLocation, int rating) {
        // rating is boxed as an Integer, so JSONObject stores it as a JSON number, not a string.
        send("ANIME_ACTION", "ADD_RATING", "ANIME_LOCATION", animeLocation, "RATING", rating);
    }

    public static void markAnimeViewed(String animeLocation) {
        send("ANIME_ACTION", "ANIME_VIEW", "ANIME_LOCATION", animeLocation);
    }

    /**
     * This overload reports an episode view, not an anime view: its group is EPISODE_ACTION and it
     * adds EPISODE_LOCATION.
     */
    public static void markAnimeViewed(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "EPISODE_VIEW", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void likeEpisode(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "LIKE_EPISODE", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void removeEpisodeLike(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "REMOVE_EPISODE_LIKE", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void dislikeEpisode(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "DISLIKE_EPISODE", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void removeEpisodeDislike(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "REMOVE_EPISODE_DISLIKE", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void recordDownload(String animeLocation, String episodeLocation) {
        send("EPISODE_ACTION", "DOWNLOAD", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation);
    }

    public static void addEpisodeReview(String animeLocation, String episodeLocation, String message) {
        // AppState.userName is read on the caller's thread when the varargs array is built,
        // whereas the email is read later on the pool thread.
        send("EPISODE_ACTION", "ADD_REVIEW", "ANIME_LOCATION", animeLocation, "EPISODE_LOCATION", episodeLocation,
                "NAME", AppState.userName, "MESSAGE", message);
    }

    public static void reportEpisodeError(int server, String animeLocation, String episodeLocation, String quality, String timeline) {
        // server goes in as a number; the other four fields go in as the strings given.
        send("EPISODE_ACTION", "EPISODE_ERROR", "SERVER", server, "ANIME_LOCATION", animeLocation,
                "EPISODE_LOCATION", episodeLocation, "QUALITY", quality, "TIMELINE", timeline);
    }

    public static void likeReview(String reviewId) {
        send("REVIEW_ACTION", "LIKE_REVIEW", "REVIEW_ID", reviewId);
    }

    public static void removeReviewLike(String reviewId) {
        send("REVIEW_ACTION", "REMOVE_REVIEW_LIKE", "REVIEW_ID", reviewId);
    }

    public static void dislikeReview(String reviewId) {
        send("REVIEW_ACTION", "DISLIKE_REVIEW", "REVIEW_ID", reviewId);
    }

    public static void removeReviewDislike(String reviewId) {
        send("REVIEW_ACTION", "REMOVE_REVIEW_DISLIKE", "REVIEW_ID", reviewId);
    }

    /**
     * pairs are DATA's further keys and values, one after the other.
     */
    public static void send(final String group, final String action, final Object... pairs) {
        // Each call queues one independent task. Tasks from separate calls may run at the same
        // time on the pool, so two reports can reach the server in either order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("ACTION", action);
                    // Read when the task runs, not when send was called.
                    data.put("EMAIL", AppState.userEmail);
                    // Keys sit at even indexes and their values at the next odd one. For pairs of
                    // length 5 the loop runs i = 0 and i = 2 and stops at i = 4 because 5 < 5 is
                    // false, so an unpaired last key is skipped. A null value makes JSONObject
                    // drop that key, and a later key equal to ACTION or EMAIL replaces the one
                    // above.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        data.put((String) pairs[i], pairs[i + 1]);
                    }
                    JSONObject request = new JSONObject();
                    request.put("ACTION", group);
                    request.put("DATA", data);
                    // The encoded request is appended straight after the URL, and the returned
                    // text is discarded.
                    AppUtils.readUrlText(AppConfig.getInstance().getAnimeActionUrl() + JsonRequestEncoder.encodeRequest(request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
