/*
 * A dialog button listener that ignores which button was pressed and passes its fixed URL to the
 * host's loadUrl on each click.
 */
package support;

import android.content.DialogInterface;

import app.web.shell.MainActivity;

// The notice dialog's confirm button: loads the notice page.
public final class PositiveListener implements DialogInterface.OnClickListener {
    public final MainActivity host;
    public final String url;

    public PositiveListener(MainActivity host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.loadUrl(url);
    }
}
