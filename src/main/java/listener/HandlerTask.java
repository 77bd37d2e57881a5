/*
 * A Runnable bound to the host activity, so it can be posted to a handler. Only kind 8 does
 * anything, loading the stored URL through host.loadUrl; any other kind does nothing.
 */
package listener;

import app.web.shell.MainActivity;

// Kind 8: loads its URL in the web view.
public final class HandlerTask implements Runnable {
    public final MainActivity host;
    public final int kind;
    public final String url;

    public HandlerTask(MainActivity host, int kind, String url) {
        this.host = host;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public void run() {
        if (kind == 8) {
            host.loadUrl(url);
        }
    }
}
