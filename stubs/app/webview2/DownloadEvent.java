package app.webview2;

// Stand-in for the X5 browser engine's report event: a code and its message.
public class DownloadEvent {
    public final int code;
    public final String message;

    public DownloadEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
