/*
 * Builds the episode list by reading COUNT and then the entries keyed "0" up to COUNT-1, so list
 * index i always comes from key i.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The episodes of an anime, read from the keyed list {"COUNT": n, "0": {...}, ...} under
 * EPISODES. Index 0 is the first episode; a null object gives an empty list.
 */
public class EpisodeList extends ArrayList<EpisodeInfo> {

    public EpisodeList(JSONObject episodes) throws JSONException {
        int count = episodes == null ? 0 : episodes.getInt("COUNT");
        for (int i = 0; i < count; i++) {
            // If a key below COUNT is absent, getJSONObject throws and the constructor fails, so
            // no partial list is returned.
            add(new EpisodeInfo(episodes.getJSONObject(String.valueOf(i))));
        }
    }
}
