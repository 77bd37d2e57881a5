package app.webview2;

import webview.FileChooserCallback;

// Stand-in for the X5 browser engine's upload callback handed to a file chooser client.
public interface UploadCallback extends FileChooserCallback {
}
