package browser.core.main;

import android.content.Context;

import app.webview.JsBridge;
import app.webview2.X5WebView;

// Stand-in for the X5 browser engine's sample page: holds an X5 web view and hands it the JS bridge.
public class X5Page {
    public final X5WebView webView;

    public X5Page(Context context) {
        webView = new X5WebView(context, null);
        webView.addJavascriptInterface(new JsBridge(this), "bridge");
    }
}
