package ui;

import android.app.Activity;
import android.widget.Toast;

// Shows a message as a toast; kind is the toast's duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
public final class MessageRunnable implements Runnable {
    public final Activity activity;
    public final String message;
    public final int kind;

    public MessageRunnable(Activity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, kind).show();
    }
}
