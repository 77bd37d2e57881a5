/*
 * Each call goes straight to the inner system WebView; destroy also sets the inherited destroyed
 * flag, and getSettings wraps a new WebSettingsCompat every call.
 */
package app.webview2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webview.X5Controller;

// Stand-in for the X5 browser engine's web view: a frame around a system WebView. No X5 core is loaded here.
public class X5WebView extends X5Controller {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(-1, -1));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void destroy() {
        destroyed = true;
        webView.destroy();
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setWebViewClient(final UrlHandler handler) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handler.handleUrl(url);
            }
        });
    }

    public void addJavascriptInterface(Object bridge, String name) {
        webView.addJavascriptInterface(bridge, name);
    }

    public WebSettingsCompat getSettings() {
        return new WebSettingsCompat(webView.getSettings());
    }

    // The engine's extension object exists only with an X5 core.
    public Object getX5WebViewExtension() {
        return null;
    }
}
