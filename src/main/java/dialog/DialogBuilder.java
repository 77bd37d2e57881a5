/*
 * Collects settings in a DialogParams and turns them into an AlertDialog wrapped in an AppDialog.
 * Only the positive listener has a setter here; the other fields are set on params directly.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// Builds an AppDialog from its params.
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public DialogBuilder setPositive(DialogInterface.OnClickListener listener) {
        params.positiveListener = listener;
        return this;
    }

    public AppDialog create() {
        // A null title, message or item list leaves that part out of the alert. The dismiss
        // listener fires however the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setItems(params.items, params.itemsListener)
                .setOnDismissListener(params.actionListener);
        // The OK button is added only when a positive listener was set, and the neutral button
        // only when it has text.
        if (params.positiveListener != null) {
            builder.setPositiveButton(android.R.string.ok, params.positiveListener);
        }
        if (params.neutralButtonText != null) {
            builder.setNeutralButton(params.neutralButtonText, params.neutralButtonListener);
        }
        return new AppDialog(builder.create());
    }
}
