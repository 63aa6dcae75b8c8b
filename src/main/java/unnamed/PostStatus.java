/*
 * The URL and key are final and set once; only the text changes, so every holder of this object
 * sees the text as soon as any code sets it.
 */
package unnamed;

/**
 * A post's text. The feed carries only where to fetch it (the summary URL, which answers
 * {"SUMMARY": "<text>"}) and the version of that text (the summary key: a changed key fetches
 * it again); the row sets the text once it has it.
 */
public class PostStatus {
    public final String summaryUrl;
    public final String summaryKey;
    /**
     * Public as well as settable, so callers may also write it directly.
     */
    public String text;

    public PostStatus(String summaryUrl, String summaryKey) {
        this.summaryUrl = summaryUrl;
        this.summaryKey = summaryKey;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public String getSummaryKey() {
        return summaryKey;
    }

    /** Null until fetched. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
