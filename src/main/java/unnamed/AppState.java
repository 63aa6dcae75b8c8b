/*
 * Holds app-wide mutable state in public static fields that any class can read or replace. This
 * includes the signed-in user's details, the current activity, several AnimeList instances, genre
 * filter maps, per-key rated and reviewed flags, feature toggles and service endpoints.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppState {
    public static String userName;
    public static String userEmail;
    public static String userPhotoUrl;
    public static AppCompatActivity activity;
    public static AnimeList loader = new AnimeList();
    public static AnimeList recentList;
    public static AnimeList animeList;
    public static AnimeList hotList;
    /**
     * Both genre maps are TreeMaps, so iterating them yields genre keys in sorted order.
     */
    public static Map<String, Boolean> genreFilterDraft = new TreeMap<>();
    public static Map<String, Boolean> genreFilter = new TreeMap<>();
    public static Map<String, Boolean> ratedAnime = new HashMap<String, Boolean>();
    public static Map<String, Boolean> reviewedEpisodes = new HashMap<String, Boolean>();
    public static boolean debugMode = false;
    public static Boolean autoplay = true;
    public static boolean interstitialLoaded = false;
    public static boolean episodesEnabled = true;
    public static String serviceUrl = "http://mirror.videoservice.example/New/AppService?data=";
    public static String fallbackServiceUrl = "http://mirror.videoservice.example/New/AppService?data=";
    /**
     * Starts at -1, which lies outside any zero-based index until a selection is stored.
     */
    public static int selectedIndex = -1;
    public static int pageSize = 1;
}
