/*
 * A Runnable that, when run, loads its URL through the host's loadUrl, so posting it defers the
 * load; activity and kind are kept but never read by run.
 */
package task;

import android.app.Activity;

import app.web.shell.MainActivity;

// Loads a checked URL in the web view.
public final class LoadTask implements Runnable {
    public final MainActivity host;
    public final Activity activity;
    public final String url;
    public final int kind;

    public LoadTask(MainActivity host, Activity activity, String url, int kind) {
        this.host = host;
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.loadUrl(url);
    }
}
