package webview;

import android.os.Handler;

import app.web.shell.MainActivity;

// Runs after the web view's set-up: the navigation buttons follow the page's history.
public final class DelayedCheck implements Runnable {
    public final MainActivity host;
    public final Handler handler;
    public final int kind;

    public DelayedCheck(MainActivity host, Handler handler, int kind) {
        this.host = host;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        host.updateNavButtons();
    }
}
