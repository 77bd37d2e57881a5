/*
 * Hands downloads started in the WebView to a background task executor.
 */
package app.webview;

import android.webkit.DownloadListener;

import app.web.shell.MainActivity;

import app.jobs.DispatchTask;
import app.task.TaskExecutor;

// 下载开始时把 url 交给 TaskExecutor 处理。
public final class DownloadStartListener implements DownloadListener {
    public final MainActivity host;

    public DownloadStartListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL is passed on, in a DispatchTask with code 10 and this listener; the other
        // download details are not forwarded.
        TaskExecutor.getInstance().submit(new DispatchTask(this, 10, url));
    }
}
