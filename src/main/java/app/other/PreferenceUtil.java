/*
 * Stores boolean flags, such as the privacy-agreement "agree" flag, in the app's private
 * SharedPreferences file; a key never saved reads as false.
 */
package app.other;

import android.content.Context;

public class PreferenceUtil {
    private static final String NAME = "app_preference";

    public static boolean getPreferenceBoolean(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void savePreferenceBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
