/*
 * Mirrors string settings between a static table and the private preferences file named configs.
 */
package support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

// Settings the user gave (the law agreement), kept across starts in shared preferences.
public final class ConfigStore {
    public static final Hashtable configs = new Hashtable();

    public static void load(Context context) {
        // Clearing first drops entries the file no longer holds.
        configs.clear();
        configs.putAll(preferences(context).getAll());
    }

    public static void put(Context context, String key, String value) {
        configs.put(key, value);
        // apply is asynchronous, but the table holds the value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("configs", Context.MODE_PRIVATE);
    }
}
