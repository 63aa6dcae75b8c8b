/*
 * Holds only the key names, as compile-time constants that javac copies into each class that reads
 * them.
 */
package unnamed;

/**
 * Keys of the GET_NEWS_FEED request: the reader's position for the public feed, or the user whose
 * posts are listed, and how many posts the app already holds.
 */
public class FeedKeys {
    public static final String LATITUDE_KEY = "LATITUDE";
    public static final String LONGITUDE_KEY = "LONGITUDE";
    public static final String USER_NAME_KEY = "USER_NAME";
    public static final String OFFSET_KEY = "OFFSET";
}
