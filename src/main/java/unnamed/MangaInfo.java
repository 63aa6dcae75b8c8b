/*
 * Builds the chapter list by reading COUNT and then the keys "0" up to COUNT-1, so list index i
 * comes from key i.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The manga chapters of an anime, read from the keyed list {"COUNT": n, "0": {...}, ...} under
 * MANGA. Index 0 is the newest chapter.
 */
public class MangaInfo extends ArrayList<MangaChapter> {

    public MangaInfo(JSONObject chapters) throws JSONException {
        // Unlike EpisodeList, a null object is not turned into an empty list, and COUNT must be
        // present or JSONException is thrown.
        int count = chapters.getInt("COUNT");
        for (int i = 0; i < count; i++) {
            add(new MangaChapter(chapters.getJSONObject(String.valueOf(i))));
        }
    }
}
