/*
 * Finds what was long-pressed through the web view's hit test. For an image, after the
 * storage-permission check, inline data URLs are written to a timestamped file in the app's
 * Download folder. Other image URLs go through DownloadStartListener.
 */
package menu;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import app.util.AppUtils;
import app.web.shell.MainActivity;
import app.webview.DownloadStartListener;
import webview.X5Controller;

// A long press on an image saves it (kind 0: X5 web view, 1: system web view); other content is left alone.
public final class WebLongPressListener implements View.OnLongClickListener {
    public final MainActivity host;
    public final View view;
    public final int kind;

    public WebLongPressListener(MainActivity host, View view, int kind) {
        this.host = host;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        // With kind 0 the view is the X5 controller, whose inner web view holds the hit result.
        WebView webView = kind == 0 ? ((X5Controller) view).webView : (WebView) view;
        WebView.HitTestResult result = webView.getHitTestResult();
        int type = result == null ? WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // Returning false lets the web view handle a press on non-image content as usual.
            return false;
        }
        if (!host.checkStoragePermission()) {
            // The press is consumed even when permission is missing, so nothing else reacts to it.
            return true;
        }
        String url = result.getExtra();
        if (url.startsWith("data:")) {
            // data:image/png;base64,....
            String extension = url.substring(url.indexOf('/') + 1, url.indexOf(';'));
            File file = new File(host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "image_" + System.currentTimeMillis() + "." + extension);
            AppUtils.writeBase64ToFile(url.substring(url.indexOf(',') + 1), file.getPath());
        } else {
            new DownloadStartListener(host).onDownloadStart(url, null, null, null, 0);
        }
        return true;
    }
}
