/*
 * Each list keeps only location strings; the details live in the static index, which the JSON
 * constructor fills as it reads. Lookups by position go through the index, so a later put for a
 * location changes what every list returns for it. The index is a plain HashMap without
 * synchronisation, and nothing here removes its entries.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An ordered list of anime locations, resolved against one index of AnimeDetails shared by the
 * whole process. put replaces an entry's details in that index, so the detailed object the
 * detail screen loads is what every list, the player and the manga reader find afterwards.
 */
public class AnimeList {
    public static final Map<String, AnimeDetails> index = new HashMap<>();

    public final ArrayList<String> locations = new ArrayList<>();

    public AnimeList() {
    }

    /**
     * Reads a keyed list {"COUNT": n, "0": {...}, ...} of AnimeDetails into the index and this
     * list, in list order.
     */
    public AnimeList(JSONObject json) throws JSONException {
        // A missing COUNT or entry key ("0" to "count-1") throws JSONException, and no list is
        // built.
        int count = json.getInt("COUNT");
        for (int i = 0; i < count; i++) {
            AnimeDetails anime = new AnimeDetails(json.getJSONObject(String.valueOf(i)));
            // Entries without a location are skipped, so size can be smaller than COUNT. A
            // location seen twice is listed twice, and the index keeps the later details.
            if (anime.getLocation() != null) {
                // put must come before add, because add drops locations the index does not hold.
                put(anime.getLocation(), anime);
                add(anime.getLocation());
            }
        }
    }

    /**
     * Appends a location the index knows; an unknown location is left out, so every entry of the
     * list has details.
     */
    public void add(String location) {
        if (location != null && index.containsKey(location)) {
            locations.add(location);
        }
    }

    public void load(String location) {
        add(location);
    }

    public void put(String location, AnimeDetails anime) {
        index.put(location, anime);
    }

    public int size() {
        return locations.size();
    }

    public int getAvailableCount() {
        return size();
    }

    public AnimeDetails get(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return index.get(locations.get(position));
    }

    /**
     * The details of any location in the index, whether or not this list holds it.
     */
    public AnimeDetails get(String location) {
        return index.get(location);
    }

    public AnimeDetails getAnime(String location) {
        return get(location);
    }

    /**
     * The details of a location this list holds, or null when it does not hold it.
     */
    public AnimeDetails find(String location) {
        // contains scans the list, so the cost grows with its length.
        return locations.contains(location) ? index.get(location) : null;
    }

    public AnimeDetails findAnime(String location) {
        return find(location);
    }

    public AnimeDetails findByLocation(String location) {
        return find(location);
    }

    public AnimeDetails findEpisode(String location) {
        return find(location);
    }
}
