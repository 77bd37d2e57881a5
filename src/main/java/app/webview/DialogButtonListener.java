/*
 * Routes a click on one of ConfirmDialog's views to that dialog's own listeners, passing the
 * dialog and the standard button constant so a listener can tell negative from positive.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.View;

// ConfirmDialog's buttons: kind 0 cancel, 1 confirm.
public final class DialogButtonListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final int kind;

    public DialogButtonListener(ConfirmDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Any kind other than 0 is treated as confirm.
        if (kind == 0) {
            dialog.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else {
            dialog.sureListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
