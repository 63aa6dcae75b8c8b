/*
 * Adds typed getters and setters over the PrefsUtils file. Every one of them goes through
 * preferences(), so the first call writes the defaults before anything is read, and every write is
 * committed immediately.
 */
package unnamed;

import android.content.Context;

/**
 * The settings the screens read and write, kept in PrefsUtils' file. The other names the code
 * uses for the same reads and writes (get/getPreference, put/setPreference/setString, isEnabled)
 * lead to the same methods.
 */
public class PreferenceStore extends PrefsUtils {

    public static long getLong(Context context, String key) {
        // An unset key reads as 0 here, or as false in getBoolean, unless the defaults have
        // already written it.
        return preferences(context).getLong(key, 0L);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setPreference(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getPreference(Context context, String key) {
        return getString(context, key);
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    /**
     * Gives the same value as getBoolean, which is false when the key is unset.
     */
    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key);
    }
}
