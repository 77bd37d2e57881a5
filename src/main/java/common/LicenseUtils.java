/*
 * getLicenseKey derives a per-device hex key. activate sends the app's key and that device key as
 * query parameters to the licence server on a new thread, reads the reply body, and posts the
 * outcome to the main thread through MainApplication.handler. Only an HTTP 200 counts as
 * acceptance, which is then saved in the activity's preferences. Any other code, and any
 * exception, shows the reply or error text in a toast and finishes the activity.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import app.web.shell.MainApplication;
import app.web.shell.StringDecryptor;

// Licence activation: asks the licence server whether this device may run the app.
public final class LicenseUtils {

    // This device's key: a hash of its Android id and the package name.
    public static String getLicenseKey(Context context) {
        // The Android id and the package name are joined before hashing, so one device gives a
        // different key for each app.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and printed as two hex digits, giving a
                // 64-character key; a byte of -1, for example, becomes ff.
                key.append(String.format("%02x", b & 0xFF));
            }
            return key.toString();
        } catch (Exception e) {
            // If hashing or UTF-8 encoding fails, the unhashed joined text is used as the key.
            return id;
        }
    }

    // Asks the server at url in the background; a refusal or no answer is shown and closes the activity.
    public static void activate(final Activity activity, final String key, final String url) {
        // Computed on the calling thread, before the background thread starts, and reused in the
        // request and in the saved preferences.
        final String device = getLicenseKey(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                boolean accepted = false;
                try {
                    String request = Uri.parse(url).buildUpon().appendQueryParameter("key", key)
                            .appendQueryParameter("device", device).build().toString();
                    HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
                    accepted = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    // A non-200 reply carries its body on the error stream, which may be null; the
                    // null check in the loop then leaves the body empty.
                    InputStream in = accepted ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    answer = body.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    // An exception's text becomes the message, and accepted stays false unless the
                    // 200 check had already passed.
                    answer = String.valueOf(e);
                }
                final boolean ok = accepted;
                final String message = answer;
                // Preferences, the toast and finish all run on the main thread.
                MainApplication.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putString(StringDecryptor.decrypt(""), "true");
                            editor.putString(StringDecryptor.decrypt(""), device);
                            editor.apply();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            activity.finish();
                        }
                    }
                });
            }
        }).start();
    }
}
