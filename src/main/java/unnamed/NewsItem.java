package unnamed;

/**
 * A file's MD5 hash (lowercase hex), its size in bytes (as decimal text) and its extension. The
 * fields are public, so the setters are optional.
 */
public class NewsItem {

	public String md5;
	public String extension;
	public String size;

	public String getExtension() {
		return extension;
	}

	public String getMd5() {
		return md5;
	}
	public String getSize() {
		return size;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
