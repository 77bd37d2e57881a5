package app.webview2;

import android.content.Context;

// Stand-in for the X5 browser engine's core sharing between apps: share mode is a switch in the download settings.
public class CoreShareManager {

    public static boolean isShareMode(Context context) {
        return DownloadConfig.getInstance(context).prefs.getBoolean("share_mode", false);
    }
}
