package app.webview2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the X5 browser engine's download settings, kept in the preferences "core_download".
public class DownloadConfig {
    public static DownloadConfig instance;
    public final SharedPreferences prefs;
    // Flags waiting for save().
    public final Map<String, Boolean> pending = new HashMap<>();

    private DownloadConfig(Context context) {
        prefs = context.getSharedPreferences("core_download", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadConfig(context.getApplicationContext());
        }
        return instance;
    }

    // Records how far the last core install got.
    public void setInstallCode(int code) {
        prefs.edit().putInt("install_code", code).commit();
    }

    // Free bytes a core install needs.
    public long getRequiredSpace() {
        return prefs.getLong("required_space", 100L * 1024 * 1024);
    }

    public synchronized void save() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Boolean> flag : pending.entrySet()) {
            editor.putBoolean(flag.getKey(), flag.getValue());
        }
        editor.commit();
        pending.clear();
    }
}
