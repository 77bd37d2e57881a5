/*
 * Attaches itself as the chrome client of the given view at construction. It then drives the
 * progress bar, picks a file chooser by container type, and moves full-screen video into the
 * window's decor view. Outside X5 mode, the page's file callback is kept in
 * host.legacyUploadCallback for the result of request 10000. Full-screen state is mirrored in
 * MainApplication.videoFullscreen and host.setFullscreen.
 */
package progress;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.web.shell.MainActivity;
import app.web.shell.MainApplication;
import app.web.shell.fragment.X5WebFragment;
import app.webview.FileChooserCallback;
import app.webview2.X5WebView;
import webview.FileChooserCallbackImpl;

// The web view's chrome client: progress bar, file chooser (request 10000) and full-screen video.
public final class PageProgressBinder extends WebChromeClient {
    public final MainActivity host;
    public final ProgressBar progressBar;
    public final MainActivity activity;
    public View customView;
    public CustomViewCallback customViewCallback;

    public PageProgressBinder(MainActivity host, View view, ProgressBar progressBar, MainActivity activity) {
        this.host = host;
        this.progressBar = progressBar;
        this.activity = activity;
        // An X5WebView gets the client through its own setter; any other view is cast to WebView.
        if (view instanceof X5WebView) {
            ((X5WebView) view).setWebChromeClient(this);
        } else {
            ((WebView) view).setWebChromeClient(this);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar hides at 100 and shows again when a new load reports less.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // In X5 mode the page's callback is wrapped and FileChooserCallback opens the chooser;
        // returning true tells the web view the callback will be answered.
        if (host.webContainer instanceof X5WebFragment) {
            new FileChooserCallback(host).openFileChooser(new FileChooserCallbackImpl(filePathCallback));
            return true;
        }
        host.legacyUploadCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Several files may be picked in one go, and the chooser has no title.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, null), 10000);
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
        MainApplication.videoFullscreen = true;
        host.setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no shown view is ignored, so a second call never touches a cleared callback.
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        // Tells the engine the custom view is gone, so the video can return to the page.
        customViewCallback.onCustomViewHidden();
        customView = null;
        MainApplication.videoFullscreen = false;
        host.setFullscreen(false);
    }
}
