/*
 * Parses the reviews JSON into ReviewEntry objects in key order, "0" to COUNT minus one. Each
 * entry's like and dislike counts are turned into the total and the net score that Review stores.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ReviewList read from the reviews JSON: a keyed list {"COUNT": n, "0": {...}, ...} whose
 * entries hold ID, NAME, EMAIL, MESSAGE (HTML), TIME_STAMP (epoch ms), LIKES and DISLIKES,
 * oldest first.
 */
public class ReviewCollection extends ReviewList {

    /**
     * An empty list, with no JSON needed.
     */
    public ReviewCollection() {
    }

    /**
     * A missing key or a wrong type throws JSONException, and the partly filled list is never
     * returned.
     */
    public ReviewCollection(JSONObject json) throws JSONException {
        int count = json.getInt("COUNT");
        for (int i = 0; i < count; i++) {
            JSONObject item = json.getJSONObject(String.valueOf(i));
            long likes = item.getLong("LIKES");
            long dislikes = item.getLong("DISLIKES");
            ReviewEntry entry = new ReviewEntry();
            entry.setId(item.getString("ID"));
            entry.setAuthorName(item.getString("NAME"));
            entry.setEmail(item.getString("EMAIL"));
            entry.setMessage(item.getString("MESSAGE"));
            entry.setTimestamp(item.getLong("TIME_STAMP"));
            entry.setVoteCount(likes + dislikes);
            entry.setScore(likes - dislikes);
            addReview(entry);
        }
    }
}
