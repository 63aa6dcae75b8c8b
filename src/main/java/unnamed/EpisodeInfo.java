/*
 * Builds an episode record from one JSON object. Location and name are required. Counters default
 * to 0 when their key is absent, and optional URLs and review text are read only when their keys
 * exist. Getters expose the parsed values, and the constructor is the only code here that fills
 * them from JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeInfo {
	/**
	 * These keys are public and non-final, so reassigning one changes which key every later parse
	 * looks up.
	 */
	public static String KEY_EPISODE_LOCATION = "EPISODE_LOCATION";
	public static String KEY_EPISODE_NAME = "EPISODE_NAME";
	public static String KEY_RAPID_VIDEO_URL = "RAPID_VIDEO_URL";
	public static String KEY_BOX_VIDEO_URL = "BOX_VIDEO_URL";
	public static String KEY_COVER_URL = "COVER_URL";
	public static String KEY_LENGTH = "LENGTH";
	public static String KEY_VIEWS = "VIEWS";
	public static String KEY_LIKES = "LIKES";
	public static String KEY_DISLIKES = "DISLIKES";
	public static String KEY_REVIEW = "REVIEW";
	public static String KEY_DESC = "DESC";
	public static String KEY_AUTHOR = "AUTHOR";
	public static String KEY_DOWNLOADS = "DOWNLOADS";
	public static String KEY_REVIEWS_COUNT = "REVIEWS_COUNT";
	public String location;
	public String name;
	public String rapidVideoUrl;
	public String boxVideoUrl;
	public String coverUrl;
	/**
	 * Each counter holds 0 when the source lacks its key.
	 */
	public long views;
	public long likes;
	public long dislikes;
	public long reviewsCount;
	public long downloads;

	public String review;

	/**
	 * A JSONException from any get stops parsing at that point. Fields already set keep their
	 * values, later ones stay at Java defaults, and the error is only printed, so a partly filled
	 * object is still returned. For example, a missing EPISODE_NAME leaves name null and skips
	 * every key after it.
	 */
	public EpisodeInfo(JSONObject source) {
		try {
			// getString throws when a key is absent, so these two keys must be present before
			// anything else is read.
			setLocation(source.getString(KEY_EPISODE_LOCATION));
			setName(source.getString(KEY_EPISODE_NAME));

			if (source.has(KEY_RAPID_VIDEO_URL)) {
				setRapidVideoUrl(source.getString(KEY_RAPID_VIDEO_URL));
				setHasRapidVideo(true);
			}

			// A present but non-numeric value makes getLong throw, which aborts every remaining
			// key through the outer catch.
			if (source.has(KEY_VIEWS)) {
				setViews(source.getLong(KEY_VIEWS));
			} else {
				setViews(0);
			}

			if (source.has(KEY_LIKES)) {
				setLikes(source.getLong(KEY_LIKES));
			} else {
				setLikes(0);
			}

			if (source.has(KEY_DISLIKES)) {
				setDislikes(source.getLong(KEY_DISLIKES));
			} else {
				setDislikes(0);
			}

			// Downloads is read as a string and parsed with Long.parseLong. Any failure, such as
			// the text "12k", is caught here and yields 0 without stopping the keys that follow.
			if (source.has(KEY_DOWNLOADS)) {
				try {
					setDownloads(Long.parseLong(source.getString(KEY_DOWNLOADS)));
				} catch (Exception e) {
					setDownloads(0);
				}
			} else {
				setDownloads(0);
			}

			if (source.has(KEY_REVIEWS_COUNT)) {
				setReviewsCount(source.getLong(KEY_REVIEWS_COUNT));
			} else {
				setReviewsCount(0);
			}

			if (source.has(KEY_BOX_VIDEO_URL)) {
				setBoxVideoUrl(source.getString(KEY_BOX_VIDEO_URL));
				setHasBoxVideo(true);
			}

			if (source.has(KEY_COVER_URL)) {
				setCoverUrl(source.getString(KEY_COVER_URL));
				setHasCover(true);
			}

			if (source.has(KEY_AUTHOR)) {
				setAuthor(source.getString(KEY_AUTHOR));
			}

			if (source.has(KEY_DESC)) {
				setDescription(source.getString(KEY_DESC));
			}

			if (source.has(KEY_REVIEW)) {
				setReview(source.getString(KEY_REVIEW));
			}

			// Being read last, a malformed LENGTH aborts nothing else; all earlier values are
			// already stored.
			if (source.has(KEY_LENGTH)) {
				setLength(source.getLong(KEY_LENGTH));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setReview(String review) {
		this.review = review;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public String getBoxVideoUrl() {
		return boxVideoUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public long getDislikes() {
		return dislikes;
	}

	public long getDownloads() {
		return downloads;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public long getLikes() {
		return likes;
	}

	public String getRapidVideoUrl() {
		return rapidVideoUrl;
	}

	public long getReviewsCount() {
		return reviewsCount;
	}

	public String getReview() {
		return review;
	}

	public long getViews() {
		return views;
	}

	public void setBoxVideoUrl(String boxVideoUrl) {
		this.boxVideoUrl = boxVideoUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setDescription(String string) {

	}

	public void setDislikes(long dislikes) {
		this.dislikes = dislikes;
	}

	public void setDownloads(long downloads) {
		this.downloads = downloads;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLength(long length) {

	}

	public void setLikes(long likes) {
		this.likes = likes;
	}

	public void setHasBoxVideo(boolean b) {

	}

	public void setHasRapidVideo(boolean b) {

	}

	public void setRapidVideoUrl(String rapidVideoUrl) {
		this.rapidVideoUrl = rapidVideoUrl;
	}

	public void setReviewsCount(long reviewsCount) {
		this.reviewsCount = reviewsCount;
	}

	public void setAuthor(String string) {

	}

	public void setHasCover(boolean b) {

	}
}
