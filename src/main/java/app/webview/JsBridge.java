/*
 * Exposes four no-argument methods to page JavaScript, each acting on the host X5Page's web view.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import browser.core.main.X5Page;

// 注入 WebView 的 JS 桥，各方法只调用 getX5WebViewExtension()。
public final class JsBridge {
    /**
     * Its webView field is read again on every call.
     */
    public final X5Page host;

    public JsBridge(X5Page host) {
        this.host = host;
    }

    /**
     * The annotation makes the method callable from page scripts on API 17 and above; calls arrive
     * on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void onCustomButtonClicked() {
        host.webView.getX5WebViewExtension();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        host.webView.getX5WebViewExtension();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        host.webView.getX5WebViewExtension();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        host.webView.getX5WebViewExtension();
    }
}
