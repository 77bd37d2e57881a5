package app.webview2;

// Stand-in for the X5 browser engine's web client: answers whether it takes over a URL.
public abstract class UrlHandler {
    public abstract boolean handleUrl(String url);
}
