package webview;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.webview2.UploadCallback;

// Stand-in for the X5 browser engine's file chooser callback: hands the chosen files to the page's callback.
public class FileChooserCallbackImpl implements UploadCallback {
    public final ValueCallback<Uri[]> pageCallback;

    public FileChooserCallbackImpl(ValueCallback<Uri[]> pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    public void onReceiveValue(Uri[] value) {
        pageCallback.onReceiveValue(value);
    }
}
