package unnamed;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Supplies a list of strings for the given metadata.
 */
public interface ItemProvider {

    /**
     * May return null instead of a list, so callers must check.
     */
    @Nullable List<String> getItems(ContentMetadata metadata);
}
