package app.webview2;

import android.content.Context;

// Stand-in for the X5 browser engine's session: set up (init) and started (start) with the web view; no core runs.
public class CoreSession {
    public static CoreSession instance;
    public final Context context;
    public boolean started;

    private CoreSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new CoreSession(context);
    }

    public static synchronized CoreSession getInstance() {
        return instance;
    }

    public static synchronized void start() {
        if (instance != null) {
            instance.started = true;
        }
    }
}
