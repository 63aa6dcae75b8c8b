package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem {
    public String id;
    public String thumbUrl;
    public String downloadUrl;
    public boolean image;


    /**
     * Every key is required: a missing key or a wrong type throws JSONException. SIZE is read as a
     * string and then parsed, so a value that is not a whole number throws NumberFormatException.
     */
    public MediaItem(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("ID"));
        setThumbUrl(jsonObject.getString("THUMB_URL"));
        setDownloadUrl(jsonObject.getString("DOWNLOAD_URL"));
        setLastModified(jsonObject.getString("LAST_MODIFIED"));
        setImage(jsonObject.getBoolean("IS_IMAGE"));
        setSize(Long.parseLong(jsonObject.getString("SIZE")));
    }

    public void setLastModified(String string) {
    }

    public void setSize(Long long1) {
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

    public void setId(String id1) {
        id = id1;
    }

    public void setDownloadUrl(String downloadUrl1) {
        downloadUrl = downloadUrl1;
    }

    public void setImage(boolean b) {
        image = b;
    }

    public void setThumbUrl(String thumbUrl1) {
        thumbUrl = thumbUrl1;
    }

    /** The name a downloaded copy of this media is stored under: its id. */
    public String getFileName() {
        return id;
    }
}
