/*
 * Acts on dialog clicks by the kind fixed at construction; only kind 3 reads which, treating it as
 * the index of the chosen menu item.
 */
package ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import app.web.shell.MainActivity;
import permission.PermissionCompat;

// Buttons and items of MainActivity's dialogs; kind tells which.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity host;
    public final int kind;

    public DialogClickListener(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: // this app's all-files-access settings
                // The package: URI opens the settings page for this app alone.
                host.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())));
                return;
            case 2:
                // Asks only for write access to external storage.
                PermissionCompat.requestPermissions(host, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            case 3: // menu item: reload, copy the page's URL, open it in a browser app
                WebView page = ClickListener.pageView(host);
                // Index 0 reloads, 1 copies, and any other index opens the page in a browser app.
                if (which == 0) {
                    page.reload();
                } else if (which == 1) {
                    ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getUrl reads the page now shown in the web view, which can be null before
                    // anything has loaded.
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", page.getUrl()));
                } else {
                    MainActivity.openInBrowserApp(host, page.getUrl());
                }
                return;
            case 5: // leave
                host.finish();
                return;
            // Every kind without a case lands here too, not only 1 and 4.
            default: // 1, 4: close the dialog
                dialog.dismiss();
        }
    }
}
