/*
 * Holds one media entry parsed from JSON: id, thumbnail URL, download URL and an image flag. The
 * constructor also reads LAST_MODIFIED and SIZE, but passes them to setters that keep nothing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {
    public String id;
    public String thumbUrl;
    public String downloadUrl;
    public boolean image;


    /**
     * Every key is required: getString and getBoolean throw JSONException when one is missing.
     * SIZE must be a decimal string, or Long.parseLong throws NumberFormatException; neither
     * exception is caught here.
     */
    public MediaItem(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("ID"));
        setThumbUrl(jsonObject.getString("THUMB_URL"));
        setDownloadUrl(jsonObject.getString("DOWNLOAD_URL"));
        setLastModified(jsonObject.getString("LAST_MODIFIED"));
        setImage(jsonObject.getBoolean("IS_IMAGE"));
        setSize(Long.parseLong(jsonObject.getString("SIZE")));
    }

    public void setLastModified(String lastModified) {
    }

    public void setSize(Long size) {
    }

    public String getId() {
        return id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isImage() {
        return image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** The name a downloaded copy of this media is stored under: its id. */
    public String getFileName() {
        return id;
    }
}
