/*
 * Holds the five location and name strings of one manga chapter, read once from its JSON object in
 * the constructor; the getters only return those strings. A failure while reading never reaches
 * the caller.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public class MangaChapter {

    public String episodeLocation;
    public String episodeName;
    public String mangaLocation;
    public String remotePath;
    public String animeLocation;

    public MangaChapter(JSONObject jsonObject) {

        new ArrayList<>();

        try {

            // getString throws on a missing key. Fields are read in this order, so those before
            // the failing key keep their values and the rest stay null.
            episodeLocation = jsonObject.getString("EPISODE_LOCATION");
            episodeName = jsonObject.getString("EPISODE_NAME");
            mangaLocation = jsonObject.getString("MANGA_LOCATION");
            remotePath = jsonObject.getString("REMOTE_PATH");
            animeLocation = jsonObject.getString("ANIME_LOCATION");


        } catch (Exception ex) {
            // Any failure, including a null jsonObject or a value that is not a string, is only
            // printed. Construction therefore always succeeds, and callers must expect null
            // fields.
            ex.printStackTrace();
        }
    }

    public String getAnimeLocation() {
        return animeLocation;
    }

    public String getEpisodeLocation() {
        return episodeLocation;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getMangaLocation() {
        return mangaLocation;
    }

    public String getRemotePath() {
        return remotePath;
    }
}
