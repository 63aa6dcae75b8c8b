/*
 * Holds one anime's catalogue record, built either empty or from a JSONObject. The JSON
 * constructor reads the listing strings first, then optional counts, and fills the detail block
 * (summary, aired, status, followers, related locations, episodes) only when a detail key is
 * present, which also marks the record detailed. Any exception during parsing is caught and
 * printed, so fields read before the failure keep their parsed values and later ones keep their
 * declared defaults. Fields are public and the getters return them directly.
 */
package unnamed;

import org.json.JSONObject;

public class AnimeDetails {
    public static String RATING_KEY = "RATING";
    public static String VIEWS_COUNT_KEY = "VIEWS_COUNT";
    public static String LATEST_EPISODE_KEY = "LATEST_EPISODE";
    public static String FOLLOWERS_COUNT_KEY = "FOLLOWERS_COUNT";
    public static String CHARACTERS_KEY = "CHARACTERS";
    public static String MANGA_KEY = "MANGA";
    public static String EPISODE_COUNT_KEY = "EPISODE_COUNT";
    public static String MANGA_COUNT_KEY = "MANGA_COUNT";
    public static String SUMMARY_KEY = "SUMMARY";
    public static String AIRED_KEY = "AIRED";
    public static String STATUS_KEY = "STATUS";
    public static String RELATED_ANIME_FILE_KEY = "RELATED_ANIME_FILE";
    public static String RELATED_ANIME_LOCATION_KEY = "RELATED_ANIME_LOCATION";
    public static String EPISODES_KEY = "EPISODES";
    public static String ANIME_LOCATION_KEY = "ANIME_LOCATION";
    public static String ANIME_TITLE_KEY = "ANIME_TITLE";
    public static String ANIME_FILE_KEY = "ANIME_FILE";
    public static String COVER_URL_KEY = "COVER_URL";
    public static String ALTERNATIVE_TITLES_KEY = "ALTERNATIVE_TITLES";
    public static String GENRE_KEY = "GENRE";

    public StringList relatedLocation;
    public EpisodeList episodes;
    public MangaInfo manga;
    public CharactersInfo characters;
    public SearchableList alternativeTitles;
    public TagList genres;

    public String summary;
    public String aired;
    public String status;
    public String location;
    public String title;
    public String file;
    public String coverUrl;
    public String latestEpisode;

    public long followers;

    /**
     * Default 2.5 survives only with the no-argument constructor or when parsing fails before the
     * rating step; a JSON record without RATING gets -1 instead.
     */
    public float rating = 2.5f;

    public long views = 0;
    public int episodeCount = 0;
    public int mangaCount = 0;

    /**
     * Only the detailed path sets summary, aired, status, relatedLocation and episodes, so these
     * stay null while this is false.
     */
    public boolean detailed = false;

    public AnimeDetails(){

    }

    public AnimeDetails(JSONObject element){

        try {
            this.location = element.getString(ANIME_LOCATION_KEY);
            this.title = element.getString(ANIME_TITLE_KEY);
            this.file = element.getString(ANIME_FILE_KEY);
            this.coverUrl  = element.getString(COVER_URL_KEY);
            this.alternativeTitles = new SearchableList(element.getString(ALTERNATIVE_TITLES_KEY));
            this.genres = new TagList(element.getString(GENRE_KEY));
            this.latestEpisode = element.getString(LATEST_EPISODE_KEY);
            if(element.has(VIEWS_COUNT_KEY)){
                this.views = element.getLong(VIEWS_COUNT_KEY);
            }
            if(element.has(CHARACTERS_KEY)) {
                // characters stays null when the value's string form equals "null" in any letter
                // case; otherwise the value is read as a nested object.
                if(element.get(CHARACTERS_KEY) != null && !element.getString(CHARACTERS_KEY).equalsIgnoreCase("null")) {
                    characters = new CharactersInfo(element.getJSONObject(CHARACTERS_KEY));
                }
            }
            if(element.has(MANGA_KEY)) {
                if(element.get(MANGA_KEY) != null && !element.getString(MANGA_KEY).equalsIgnoreCase("null")) {
                    manga = new MangaInfo(element.getJSONObject(MANGA_KEY));
                }
            }
            //Numeric Property
            if (element.has(RATING_KEY)) {
                // Rounding goes through double arithmetic, for example 4.236 becomes 423.6, rounds
                // to 424 and divides back to 4.24.
                rating = (float) (element.getDouble(RATING_KEY));
                // Round to two decimals
                rating = (float) (Math.round(rating * 100.0) / 100.0);
            } else {
                rating = -1f;
            }

            if (element.has(EPISODE_COUNT_KEY)) {
                // The long is narrowed to int, so a count outside int range wraps instead of
                // failing.
                episodeCount = (int) element.getLong(EPISODE_COUNT_KEY);
            }
            if (element.has(MANGA_COUNT_KEY)) {
                mangaCount = (int) element.getLong(MANGA_COUNT_KEY);
            }
            // Any one of these five keys switches on the detail block; FOLLOWERS_COUNT or
            // RELATED_ANIME_LOCATION alone does not, so their values are then not read.
            if(
                    element.has(SUMMARY_KEY)||  //Summary
                    element.has(AIRED_KEY)||    //Aired Date
                    element.has(STATUS_KEY)||   //Aired Status
                    element.has(RELATED_ANIME_FILE_KEY)||
                    element.has(EPISODES_KEY)) {           // Gets parsed into EpisodeList.

                this.setDetailed(true);

                if(element.has(SUMMARY_KEY)) {
                    this.summary = element.getString(SUMMARY_KEY);
                    // The qualified site name is replaced before its bare form; in the other order
                    // the bare replacement would fire first and leave the suffix behind. Matching
                    // is case-sensitive, so only the two spellings handled below are caught.
                    this.summary = summary.replace("kissanime.ru", "streamhub.example");
                    this.summary = summary.replace("kissanime", "streamhub");
                    this.summary = summary.replace("Kissanime", "Streamhub");
                }
                else{
                    // Missing text fields get placeholders ("N/A" here, "?" for aired and status)
                    // so detailed records never hold null strings for them.
                    this.summary = "N/A";
                }

                if (element.has(AIRED_KEY)) {
                    this.aired = element.getString(AIRED_KEY);
                } else {
                    this.aired = "?";
                }

                if (element.has(STATUS_KEY)) {
                    this.status = element.getString(STATUS_KEY);
                } else {
                    this.status = "?";
                }

                if (element.has(FOLLOWERS_COUNT_KEY)) {
                    this.followers = element.getLong(FOLLOWERS_COUNT_KEY);
                } else {
                    this.followers = 0;
                }

                if (element.has(RELATED_ANIME_LOCATION_KEY)) {
                    this.relatedLocation = new StringList(element.getString(RELATED_ANIME_LOCATION_KEY));
                } else {
                    // An empty source string still yields a list object, so callers of a detailed
                    // record need no null check here.
                    this.relatedLocation = new StringList("");
                }

                if (element.has(EPISODES_KEY)) {
                    this.episodes = new EpisodeList(element.getJSONObject(EPISODES_KEY));
                } else {
                    // The episode list is built from null rather than left null, so a detailed
                    // record always has an EpisodeList.
                    this.episodes = new EpisodeList(null);
                }
            }

        } catch (Exception e){
            // Parsing stops at the first failure: if ANIME_TITLE is missing, getString throws,
            // location is already set, but title, rating (still 2.5) and detailed (still false)
            // keep their defaults.
            e.printStackTrace();
        }
    }

    /***************************
     * Getters and Setters
     ***************************/

    public String getAired() {
        return aired;
    }

    public SearchableList getAlternativeTitles() {
        return alternativeTitles;
    }

    public String getFile() {
        return file;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public CharactersInfo getCharacters() {
        return characters;
    }

    public String getCoverUrl(){
        return this.coverUrl;
    }

    public EpisodeList getEpisodes() {
        return episodes;
    }

    public long getEpisodeCount() {
        return episodeCount;
    }

    public long getFollowers() {
        return followers;
    }

    public TagList getGenres() {
        return genres;
    }

    public String getLatestEpisode() {
        return latestEpisode;
    }

    public int getMangaCount() {
        return mangaCount;
    }

    public MangaInfo getManga() {
        return manga;
    }

    public float getRating() {
        return rating;
    }

    public StringList getRelatedLocation() {
        return relatedLocation;
    }

    public String getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public long getViews() {
        return views;
    }

    /**
     * Callers should check this before reading the detail fields, which are null on non-detailed
     * records.
     */
    public boolean getDetailed() {
        return  this.detailed;
    }

    public void setDetailed(boolean isDetailed){
        this.detailed = isDetailed;
    }
}
