/*
 * Holds what DialogBuilder.create reads. The context is fixed at construction; every other field
 * starts null, which leaves that part of the dialog out.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

// What a dialog built by DialogBuilder shows.
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Installed as the dialog's dismiss listener.
     */
    public DialogInterface.OnDismissListener actionListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
