/*
 * Immutable pair of a Uri and an integer index, usable as a map key because equality and hash use
 * both parts.
 */
package unnamed;

import android.net.Uri;
import android.support.annotation.NonNull;

public final class UriIndex {

    public final Uri uri;

    public final int index;

    public UriIndex(@NonNull Uri uri, int index) {
        // A null uri is rejected here, at construction, rather than failing later in equals or
        // hashCode.
        if (uri == null) {
            throw new IllegalArgumentException("URI must not be null.");
        }
        this.uri = uri;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UriIndex)) {
            return false;
        }

        UriIndex other = (UriIndex) o;
        return index == other.index && uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        // XOR mixes both parts, so equal uris with indexes 1 and 2 hash differently.
        return uri.hashCode() ^ index;
    }
}
