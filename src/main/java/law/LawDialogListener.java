/*
 * Holds the host activity, the app's licence key and the server address. On click it starts a new
 * activation request with them, which finishes the host if refused.
 */
package law;

import android.content.DialogInterface;

import app.web.shell.MainActivity;
import common.LicenseUtils;

// The expired-licence dialog's button: asks the licence server again.
public final class LawDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity host;
    public final String key;
    public final String url;

    public LawDialogListener(MainActivity host, String key, String url) {
        this.host = host;
        this.key = key;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LicenseUtils.activate(host, key, url);
    }
}
