package webview;

import android.net.Uri;

// Stand-in for the X5 browser engine's file chooser callback type.
public interface FileChooserCallback {
    void onReceiveValue(Uri[] value);
}
