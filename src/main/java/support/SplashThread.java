/*
 * Downloads through DispatchTask.download; only when a file comes back and autoInstall is set does
 * it build an install view intent for that file and start it via the UI thread.
 */
package support;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.jobs.DispatchTask;
import app.web.shell.MainActivity;

// Downloads the configured file at start; with autoInstall, asks the system to install it.
public final class SplashThread implements Runnable {
    public final MainActivity host;
    public final String url;
    public final boolean autoInstall;

    public SplashThread(MainActivity host, String url, boolean autoInstall) {
        this.host = host;
        this.url = url;
        this.autoInstall = autoInstall;
    }

    @Override
    public void run() {
        File file = DispatchTask.download(host, url);
        if (file == null || !autoInstall) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK and the read grant let the installer open the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // runOnUiThread lets run execute on a worker thread while the activity start still happens
        // on the UI thread.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.startActivity(intent);
            }
        });
    }
}
