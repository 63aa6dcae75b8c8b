/*
 * Holds one title's names, cover URL, remote URL, optional location and id, read from a JSONObject
 * with the id passed in separately. If a required key is missing, parsing stops there and the
 * exception is swallowed, so later fields stay null but the object is still built.
 */
package unnamed;

import org.json.JSONObject;

public class TitleInfo {
    public String fullName;
    public String japaneseFullName;
    public String coverUrl;
    public String remoteUrl;
    public String location;
    public String id;

    public TitleInfo(JSONObject jsonObject, String id) {
        // Order matters here. id is set first, so it survives any parse failure. FULL_NAME,
        // JAPANESE_FULL_NAME, COVER_URL and remote_URL are required in that order; e.g. a missing
        // COVER_URL leaves coverUrl, remoteUrl and location null.
        try {
            setId(id);
            setFullName(jsonObject.getString("FULL_NAME"));
            setJapaneseFullName(jsonObject.getString("JAPANESE_FULL_NAME"));
            setCoverUrl(jsonObject.getString("COVER_URL"));
            // JSONObject keys are case-sensitive, so this key must be spelled exactly remote_URL.
            setRemoteUrl(jsonObject.getString("remote_URL"));
            if (jsonObject.has("LOCATION")) {
                setLocation(jsonObject.getString("LOCATION"));
            }

            // HTML is read only when present and goes to a setter that stores nothing.
            if (jsonObject.has("HTML")) {
                setHtml(jsonObject.getString("HTML"));
            }

        } catch (Exception e) {

        }
    }

    public void setHtml(String html) {
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getJapaneseFullName() {
        return japaneseFullName;
    }

    public String getLocation() {
        return location;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setJapaneseFullName(String japaneseFullName) {
        this.japaneseFullName = japaneseFullName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
