/*
 * Fetches a URL's content on the calling thread into the app-specific Download folder. Only if the
 * file was written does it switch to the UI thread to show the file's name in the host's download
 * panel. The host activity comes from the listener's host field. download can also be called on
 * its own; it logs any failure and returns null.
 */
package app.jobs;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.web.shell.MainActivity;
import app.webview.DownloadStartListener;

// Kind 10: downloads a URL into the app's Download folder and shows it in the download panel.
public final class DispatchTask implements Runnable {
    public final DownloadStartListener listener;
    public final int kind;
    public final String url;

    public DispatchTask(DownloadStartListener listener, int kind, String url) {
        this.listener = listener;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public void run() {
        final MainActivity main = listener.host;
        // When download fails, nothing is shown and the panel keeps whatever state it had.
        final File file = download(main, url);
        if (file == null) {
            return;
        }
        // Views may only be changed on the UI thread, so the panel update is posted there rather
        // than done on this worker thread.
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.downloadInfoLabel.setText(file.getName());
                main.downloadPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    // Saves what url serves under its last path segment; null when it fails.
    public static File download(Context context, String url) {
        // For a URL whose path ends in /files/report.pdf the file is named report.pdf; a URL with
        // no path segments falls back to the name download.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name == null ? "download" : name);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns 0 or -1, so the whole body is copied 8192 bytes at
            // a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Log.e("DispatchTask", url, e);
            return null;
        }
    }
}
