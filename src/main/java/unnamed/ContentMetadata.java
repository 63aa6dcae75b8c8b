package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Read-only settings of a content item; only getExtras may return null.
 */
public interface ContentMetadata {

    @NonNull
    String getKey();

    boolean isSet();

    int[] getSizes();

    int getLimit();

    @NonNull
    Params getParams();

    @NonNull
    Config getConfig();

    @Nullable
    Bundle getExtras();

    @NonNull
    String getTag();

    boolean isEnabled();
}
