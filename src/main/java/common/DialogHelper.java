package common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

// Shows messages to the user and logs what a checked URL answered.
public final class DialogHelper {
    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void logHeaders(String url, String headers) {
        Log.i("DialogHelper", url + " " + headers);
    }
}
