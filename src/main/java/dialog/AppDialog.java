/*
 * Wraps a built Dialog so that callers show and dismiss it through this type.
 */
package dialog;

import android.app.Dialog;

// A dialog built by DialogBuilder.
public final class AppDialog {
    public final Dialog dialog;

    public AppDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
