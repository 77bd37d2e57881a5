/*
 * Shows a two-button confirmation dialog whose texts and listeners are set through public fields
 * before the first show. Constructors size the window to the dialog_width dimension with
 * wrap-content height; the one-argument form is modal, while the two-argument form can be closed
 * with back or an outside touch. Setup failures are reported through showAlert instead of being
 * thrown. onCreate inflates the layout, fills a plain-text view and an HTML view, and connects the
 * buttons to DialogButtonListener with index 0 for cancel and 1 for sure. show skips finishing or
 * destroyed activities, and dismiss swallows exceptions.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import webshell.res.R;

public final class ConfirmDialog extends Dialog {
    public Context context = null;
    public int width = 0;
    /**
     * 300 stays only if construction fails before WRAP_CONTENT is assigned.
     */
    public int height = 300;
    /**
     * Read only in onCreate, so this and the other text fields must be set before the first show.
     */
    public CharSequence message = null;
    public String htmlMessage = null;
    public String sureText = null;
    public String cancelText = null;
    public DialogInterface.OnClickListener cancelListener = null;
    public DialogInterface.OnClickListener sureListener = null;
    /**
     * Modal variant: back and outside touches do not cancel it, so only the buttons close it.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
        try {
            this.context = context;
            context.getResources();
            Window dw = this.getWindow();
            // Pixel width; onCreate reuses the same width and height for the content view's layout
            // params.
            width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dw.getAttributes();
            lp.width = width;
            lp.height = height;
            dw.setAttributes(lp);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception ex) {
            // On failure the dialog is still constructed, keeping whatever fields were assigned
            // before the exception.
            showAlert(context, ex.getLocalizedMessage());
        }
    }

    /**
     * The extra int only selects this cancelable overload.
     */
    public ConfirmDialog(Context context, int nothing) {
        super(context, R.style.confirm_dialog);
        try {
            this.context = context;
            context.getResources();
            Window dw = this.getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams lp = dw.getAttributes();
            lp.width = width;
            lp.height = height;
            dw.setAttributes(lp);
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        } catch (Exception ex) {
            showAlert(context, ex.getLocalizedMessage());
        }
    }

    /**
     * Does nothing for a null context.
     */
    public static void showAlert(Context context, String message) {
        if (context == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert_title)).setMessage(message).setIcon(R.drawable.alert_icon).setPositiveButton(context.getString(R.string.alert_ok), new AlertOkListener()).create();
        if (!(context instanceof Activity)) {
            // Without an activity window the alert needs a system window type in order to appear.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing or destroyed activity raises a bad-token error, so the
        // call is dropped.
        Activity a = (Activity) context;
        if (a != null) {
            if (a.isFinishing()) {
                return;
            }

            if (a.isDestroyed()) {
                return;
            }
        }

        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per dialog instance, before it is first shown.
        View view = View.inflate(context, R.layout.confirm_dialog, null);

        TextView cancel = view.findViewById(R.id.cancel);
        TextView msg = view.findViewById(R.id.tv_tips);
        TextView sure = view.findViewById(R.id.sure);
        TextView htmlMsg = view.findViewById(R.id.content_text);

        // Html.fromHtml turns htmlMessage's markup into styled text; message is shown as plain
        // text.
        htmlMsg.setText(Html.fromHtml(this.htmlMessage));
        msg.setText(this.message);
        cancel.setOnClickListener(new DialogButtonListener(this, 0));

        sure.setOnClickListener(new DialogButtonListener(this, 1));

        cancel.setText(this.cancelText);
        sure.setText(this.sureText);
        this.addContentView(view, new ViewGroup.LayoutParams(width, height));
    }
}
