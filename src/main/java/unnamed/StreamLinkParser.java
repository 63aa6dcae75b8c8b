/*
 * Parses one entry of the reply, given as JSON text, into an ordered map from member name to
 * string value. All four parse methods do the same thing, so the method name only marks which
 * entry the caller passes. For gogo, the values under server5 and server6 are link-entry texts
 * that can be passed to readObject again.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the entries of the many-servers reply. Every link entry is the text of a JSON object
 * mapping a quality label to its stream URL, e.g. {"360p":"http://host/ep1-360.mp4"}; the "gogo"
 * entry is the text of a JSON object holding two such link entries under server5 and server6.
 * A missing or malformed entry throws, and the player's caller catches it.
 */
public class StreamLinkParser {

    public static Map<String, String> parseGogoServers(String entry) throws JSONException {
        return readObject(entry);
    }

    public static Map<String, String> parseNovaLinks(String entry) throws JSONException {
        return readObject(entry);
    }

    public static Map<String, String> parseHydraxLinks(String entry) throws JSONException {
        return readObject(entry);
    }

    public static Map<String, String> parseAlphaLinks(String entry) throws JSONException {
        return readObject(entry);
    }

    /**
     * The members of the JSON object text, in their order, as strings.
     */
    public static Map<String, String> readObject(String entry) throws JSONException {
        JSONObject object = new JSONObject(entry);
        // LinkedHashMap keeps the keys in the order keys() returns them, so a quality list keeps
        // that order.
        Map<String, String> values = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, object.getString(key));
        }
        return values;
    }
}
