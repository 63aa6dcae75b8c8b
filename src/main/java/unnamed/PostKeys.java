/*
 * String key names for likes, an ID and a post ID.
 */
package unnamed;

public class PostKeys {
    public static String likesKey = "likes";
    public static String idKey = "ID";
    public static String postIdKey = "POST_ID";

}
