/*
 * Immutable record of a name, version and path with two static checks: isVersionValid needs a
 * non-empty path and version, and isComplete also needs a non-empty name.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class VersionInfo {
    /**
     * equals is not overridden here, so comparing with EMPTY checks identity; a separate all-empty
     * instance is still rejected by the emptiness checks.
     */
    public static final VersionInfo EMPTY = new VersionInfo("", "", "");
    public final String name;
    public final String version;
    public final String path;

    public VersionInfo(String name, String version, String path) {
        this.name = name;
        this.version = version;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public String getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public static boolean isVersionValid(VersionInfo info) {
        // TextUtils.isEmpty treats null and "" alike, so ("", "1.0", "/x") is valid here but fails
        // isComplete for its empty name.
        return info != null && !EMPTY.equals(info) && !TextUtils.isEmpty(info.getPath()) && !TextUtils.isEmpty(info.getVersion());
    }

    public static boolean isComplete(VersionInfo info) {
        boolean isComplete = false;
        if (info != null && !EMPTY.equals(info) && !TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(info.getPath()) && !TextUtils.isEmpty(info.getVersion())) {
            isComplete = true;
        }
        return isComplete;
    }
}
