/*
 * The constructor reads entries 0 to COUNT-1 in order and gives each one its index, as a string,
 * for an id. A missing COUNT or entry throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The characters of an anime, read from the keyed list {"COUNT": n, "0": {...}, ...} under
 * CHARACTERS. Each entry's key is its TitleInfo id.
 */
public class CharactersInfo extends ArrayList<TitleInfo> {

    public CharactersInfo(JSONObject characters) throws JSONException {
        int count = characters.getInt("COUNT");
        for (int i = 0; i < count; i++) {
            add(new TitleInfo(characters.getJSONObject(String.valueOf(i)), String.valueOf(i)));
        }
    }
}
