package support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

// The notice dialog's cancel button: closes the dialog when the notice may be cancelled, else the activity.
public final class NegativeListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public NegativeListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cancelable) {
            dialog.dismiss();
            return;
        }
        Context context = ((Dialog) dialog).getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).finish();
    }
}
