package app.webview2;

// Stand-in for the X5 browser engine's chrome client part that opens a file chooser.
public abstract class FileChooserClient {
    public abstract void openFileChooser(UploadCallback uploadMsgs);
}
