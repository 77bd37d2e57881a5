/*
 * At process start, records the main thread's id and loads stored settings through ConfigStore
 * before any activity is created. The main-looper handler lets background code post work to the UI
 * thread.
 */
package app.web.shell;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import support.ConfigStore;

public class MainApplication extends Application {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    // A page's video is shown full screen.
    public static boolean videoFullscreen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mainThreadId = Process.myTid();
        ConfigStore.load(this);
    }
}
