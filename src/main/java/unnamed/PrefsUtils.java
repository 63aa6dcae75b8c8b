/*
 * Opens the private settings file and, the first time it is ever opened, marks it and fills in the
 * defaults. Every get and put here goes through that open, and each put is committed synchronously
 * before it returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The anime settings file. PreferenceStore reads and writes the same file, so the defaults that
 * AppUtils.setDefaultPreferences writes here are the values the screens read. The first use of the
 * file writes those defaults, so a key nobody has set yet reads as its default.
 */
public class PrefsUtils {
    /**
     * Changing this file name would leave every stored setting behind in the old file, and the
     * defaults would be written again.
     */
    public static final String PREFERENCES_NAME = "anime_settings";
    public static final String DEFAULTS_WRITTEN = "DEFAULTS_WRITTEN";

    public static SharedPreferences preferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The flag is stored before the defaults, because writing them comes back through here.
        if (!preferences.getBoolean(DEFAULTS_WRITTEN, false)) {
            preferences.edit().putBoolean(DEFAULTS_WRITTEN, true).commit();
            AppUtils.setDefaultPreferences(context);
        }
        return preferences;
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Each put is a separate commit that blocks until the file is written, so several changes
        // in a row each pay that cost.
        preferences(context).edit().putString(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
