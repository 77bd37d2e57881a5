package app.webview2;

import android.webkit.DownloadListener;

import app.web.shell.MainActivity;
import app.webview.DownloadStartListener;

// The X5 web view's downloads go the way of the system web view's.
public final class X5DownloadListener implements DownloadListener {
    public final DownloadStartListener target;

    public X5DownloadListener(MainActivity host) {
        target = new DownloadStartListener(host);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        target.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
    }
}
