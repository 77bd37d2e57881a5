package ui;

import android.content.DialogInterface;

import app.web.shell.MainActivity;

// When the menu closes, the navigation buttons follow the page's history.
public final class MenuListener implements DialogInterface.OnDismissListener {
    public final MainActivity host;

    public MenuListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        host.updateNavButtons();
    }
}
