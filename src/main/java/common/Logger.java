package common;

import android.util.Log;

// The app's log lines, through android.util.Log.
public final class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
