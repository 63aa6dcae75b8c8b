package unnamed;

/**
 * Plain holder for a title, image URL and id. The fields are public, so the setters are optional.
 */
public class NewsItem {

	public String title;
	public String imageUrl;
	public String id;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}
	public String getId() {
		return id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

}
