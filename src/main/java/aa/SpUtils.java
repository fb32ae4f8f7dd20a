/*
 * Reads and writes single int, String and boolean values in a named private SharedPreferences
 * file, giving back the caller's default when the key is absent. Each write uses apply, which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a put already sees the new value.
 */
package aa;

import android.content.Context;

/** Plain SharedPreferences access: one file name, one key. */
public class SpUtils {
    public static int getInt(Context context, String file, String key, int def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * Passing a null value is treated by SharedPreferences as removing the key, so a later
     * getString returns the default.
     */
    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
