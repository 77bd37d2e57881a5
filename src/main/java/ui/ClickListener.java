/*
 * Dispatches clicks from MainActivity's views on the kind given at construction, calling back into
 * the host: navigation and menu buttons act on the web view chosen by pageView, and the agreement
 * buttons either finish the activity or record consent, call initSdkAndPermissions and post the
 * count-down event.
 */
package ui;

import android.view.View;
import android.webkit.WebView;

import app.web.shell.MainActivity;
import app.web.shell.StringDecryptor;
import app.web.shell.fragment.X5WebFragment;
import app.webpage.WebPage;
import common.AppConfig;
import eventbus.EventBus;
import support.ConfigStore;
import support.EventMessage;

// Clicks of MainActivity's views; kind tells which.
public final class ClickListener implements View.OnClickListener {
    public final MainActivity host;
    public final int kind;

    public ClickListener(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    // The web view that shows the website, in X5 or system mode.
    static WebView pageView(MainActivity main) {
        // Only an X5WebFragment container selects the X5 view; any other container falls back to
        // systemBrowser.
        return main.webContainer instanceof X5WebFragment ? main.x5Browser.webView : main.systemBrowser;
    }

    @Override
    public void onClick(View v) {
        // Kinds 1, 2 and any value without a case do nothing.
        switch (kind) {
            case 0: // close the law/privacy page
                host.websiteLayer.setVisibility(View.GONE);
                return;
            case 3: // back
                if (pageView(host).canGoBack()) pageView(host).goBack();
                // Runs even when no move happened, so the buttons always match the current
                // history.
                host.updateNavButtons();
                return;
            case 4: // forward
                if (pageView(host).canGoForward()) pageView(host).goForward();
                host.updateNavButtons();
                return;
            case 5:
                host.showMenuDialog();
                return;
            case 6: // home
                host.loadUrl(host.currentUrl);
                return;
            case 7:
                host.handleExit();
                return;
            case 8: // load what the search box holds
                host.loadUrl(host.searchText.getText().toString());
                return;
            case 9: // disagree: leave
                host.finish();
                return;
            case 10: // agree: keep it and go on
                // The agreement is stored under a decrypted key, in memory and in preferences,
                // before the layer is hidden and start-up continues.
                ConfigStore.put(host, StringDecryptor.decrypt(""), "true");
                host.lawLayer.setVisibility(View.GONE);
                host.initSdkAndPermissions();
                EventBus.getDefault().post(new EventMessage(332341, null));
                return;
            case 11:
                showPage(AppConfig.lawUrl);
                return;
            case 12:
                showPage(AppConfig.privacyUrl);
                return;
        }
    }

    /**
     * Shows the website layer and loads url into welcomeWebView; kind 0 hides the layer again.
     */
    private void showPage(String url) {
        host.websiteLayer.setVisibility(View.VISIBLE);
        // A new WebPage is built around the welcome view on each call and not kept.
        new WebPage(host, host, host.progressBar, host.welcomeWebView);
        host.welcomeWebView.loadUrl(url);
    }
}
