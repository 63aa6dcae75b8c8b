/*
 * String constants naming a downloads table and its ID, post-ID and count keys.
 */
package unnamed;

public class DownloadKeys{
    public static String idKey = "ID";
    public static String postIdKey = "POST_ID";
    public static String downloadCountKey = "DOWNLOAD_COUNT";
    public static String downloadsTable = "downloads";

}
