/*
 * Decides how WebView navigation and page events are handled, taking one of two behaviours chosen
 * once by the kind passed at construction. Main-activity hosts get keyword and scheme routing for
 * URL loads; after a page finishes they also get a delayed message, a navigation-button refresh
 * and script injection. Page hosts hand URL decisions to UrlRouter.handlePageUrl, cancel loads on
 * SSL errors, and report the starting URL and finished title to the main activity's search box.
 * Kind values other than 0 and 1 fall into default branches, and those branches differ from one
 * callback to the next.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.shell.StringDecryptor;
import app.web.shell.MainActivity;

import app.config.Config;
import app.webpage.WebPage;

// WebViewClient：kind 为 0 时宿主是 MainActivity，否则是 WebPage。
public final class BrowserClient extends WebViewClient {
    /**
     * Chooses the branch in every callback, so it must agree with the runtime type of host.
     */
    public final int kind;
    /**
     * Each callback casts this to the type the kind implies, so a mismatched pair fails with
     * ClassCastException only when that callback runs.
     */
    public final Object host;

    public BrowserClient(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // In this older string overload, every kind other than 0 takes the page path.
        switch (kind) {
            case 0:
                return shouldOverrideUrlLoadingForMain(view, url, (MainActivity) host);
            default:
                return shouldOverrideUrlLoadingForPage(view, url, (WebPage) host);
        }
    }

    private boolean shouldOverrideUrlLoadingForMain(WebView view, String url, MainActivity main) {
        if (MainActivity.isSpecialScheme(main, url.toLowerCase())) {
            if (!Config.internalKeywords.equals("")) {
                boolean matched = false;
                // Segments are not trimmed, so "a, b" only matches URLs containing " b" with the
                // space.
                for (String keyword : Config.internalKeywords.split(",")) {
                    if (url.toLowerCase().contains(keyword.toLowerCase())) {
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    MainActivity.openInBrowserApp(main.activity, url);
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            MainActivity.openExternalUrl(main, url);
            return true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only kind 1 is routed here; the default WebViewClient implementation forwards to the
        // string overload, so kind 0 still reaches the main routing.
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoadingForPage(view, request.getUrl().toString(), (WebPage) host);
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0:
                onPageFinishedForMain(view, url, (MainActivity) host);
                return;
            default:
                ((WebPage) host).loadingView.setVisibility(View.GONE);
                ((WebPage) host).browserView.setVisibility(View.VISIBLE);

                // Stays null for a page without a linked main activity, in which case no title is
                // passed on.
                MainActivity main = ((WebPage) host).mainActivity;
                if (main != null) {
                    main.showSearch(view.getTitle());
                }
                super.onPageFinished(view, url);
                return;
        }
    }

    private void onPageFinishedForMain(WebView view, String url, MainActivity main) {
        super.onPageFinished(view, url);

        // Posts message 0 to the main activity's handler after 5000 ms; every finished page posts
        // another, so several can be queued at once.
        main.delayHandler.sendEmptyMessageDelayed(0, 5000);

        // Build.VERSION.SDK holds the API level as text; it is parsed so that navigation buttons
        // refresh only on API 16 and above.
        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
            main.updateNavButtons();
        }

        // Scripts run in a fixed order: configured injectJs, then the default script unless
        // disabled, then the composed script; null callbacks discard any results.
        if (!"".equals(Config.injectJs)) {
            main.systemBrowser.evaluateJavascript(Config.injectJs, null);
        }
        if (!Config.defaultJsDisabled) {
            main.systemBrowser.evaluateJavascript(StringDecryptor.decrypt(""), null);
        }

        // The middle part is added only when Config.extraJsEnabled is true.
        main.systemBrowser.evaluateJavascript(StringDecryptor.decrypt("") + (Config.extraJsEnabled ? StringDecryptor.decrypt("") : "") + StringDecryptor.decrypt(""), null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Kind 1 cancels the load on any SSL error; other kinds keep the framework default, which
        // also cancels.
        switch (kind) {
            case 1:
                handler.cancel();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                return;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (kind) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (kind) {
            case 1:
                super.onLoadResource(view, url);
                return;
            default:
                super.onLoadResource(view, url);
                return;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Kind 1 shows the URL in the search box while it loads and does not call the superclass.
        switch (kind) {
            case 1:
                MainActivity main = ((WebPage) host).mainActivity;
                if (main != null) {
                    main.showSearch(url);
                }
                return;
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (kind) {
            case 1:
                // Returning null lets the WebView fetch the resource itself.
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Delegates so that both classes share one set of page routing rules.
     */
    private boolean shouldOverrideUrlLoadingForPage(WebView view, String url, WebPage page) {
        return UrlRouter.handlePageUrl(url, page);
    }
}
