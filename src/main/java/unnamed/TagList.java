package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagList {
    public String summary = "Unknown";
    public ArrayList<String> tags = new ArrayList<>();
    public Set<String> tagSet = new LinkedHashSet<>();

    /**
     * Splits on "/" and drops blank parts: " a / b//c " gives tags [a, b, c] and summary "a / b /
     * c". Each tag also resets its genreFilter entry to false.
     */
    public TagList(String link) {
        summary = "";
        for (String tag : link.split("/")) {
            tag = tag.trim();
            if (tag.length() > 0) {
                if (summary.length() > 0)
                    summary = summary + " / ";
                summary = summary + tag;
                tagSet.add(tag);
                AppState.genreFilter.put(tag, false);
                tags.add(tag);
            }
        }

    }

    /**
     * True for an empty list.
     */
    public boolean containsAll(ArrayList<String> tags) {
        for (String tag : tags) {
            if (!tagSet.contains(tag))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return summary;
    }
}
