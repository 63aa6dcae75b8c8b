/*
 * Parses a user's full name, username, profile image URL and last-modified stamp from a JSON
 * object. ProfileItemView later replaces profileUrl with a local file path.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String fullName;
	public String username;
	public String profileUrl;
	public String lastModified;

	/**
	 * All five keys, PROFILE_BIG_URL included, are required. A missing one throws JSONException to
	 * the caller, unlike EpisodeInfo, which prints the error and continues.
	 */
	public UserInfo(JSONObject data) throws JSONException {
		setFullName(data.getString("FULL_NAME"));
		setProfileUrl(data.getString("PROFILE_URL"));
		setUsername(data.getString("USER"));
		setLastModified(data.getString("LAST_MODIFIED"));
		setProfileBigUrl(data.getString("PROFILE_BIG_URL"));
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileBigUrl(String profileBigUrl) {
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
