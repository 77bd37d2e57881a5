package app.webview;

import android.content.DialogInterface;

// The alert's OK button closes it.
public final class AlertOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
