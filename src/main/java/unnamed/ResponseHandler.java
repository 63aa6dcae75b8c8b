/*
 * Applies a reply in two steps: each history list is walked by index from 0 to COUNT minus one and
 * every entry is saved through AnimeDatabaseHelper, and then the login flag is checked. A JSON
 * error stops the history step where it happened, so entries before it stay saved, yet the login
 * flag is still read.
 */
package unnamed;

import com.evrozo.app.home.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the action server's reply to a progress report: the account's watch history
 * (EPISODE_HISTORY and MANGA_HISTORY, keyed lists of the entries AnimeDatabaseHelper's
 * saveEpisodeJson and saveMangaJson store) and MULTIPLE_LOGIN, which raises the home screen's
 * multiple-login dialog. A null reply (the request failed) changes nothing.
 */
public class ResponseHandler {

    public static void handle(HomeActivity home, JSONObject reply) {
        if (reply == null) {
            return;
        }
        try {
            if (reply.has("EPISODE_HISTORY")) {
                JSONObject episodes = reply.getJSONObject("EPISODE_HISTORY");
                // COUNT is read again on each pass; with a COUNT of 3 the keys read are "0", "1"
                // and "2".
                for (int i = 0; i < episodes.getInt("COUNT"); i++) {
                    AnimeDatabaseHelper.getInstance().saveEpisodeJson(episodes.getJSONObject(String.valueOf(i)));
                }
            }
            if (reply.has("MANGA_HISTORY")) {
                JSONObject chapters = reply.getJSONObject("MANGA_HISTORY");
                for (int i = 0; i < chapters.getInt("COUNT"); i++) {
                    AnimeDatabaseHelper.getInstance().saveMangaJson(chapters.getJSONObject(String.valueOf(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog belongs to the home screen; its handler exists once that screen was created.
        if (reply.optBoolean("MULTIPLE_LOGIN") && home != null && HomeActivity.loginHandler != null) {
            HomeActivity.loginHandler.sendEmptyMessage(0);
        }
    }
}
