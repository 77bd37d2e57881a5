package app.webpage;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import app.web.shell.MainActivity;
import app.webview.BrowserClient;

// A page shown in its own web view (law and privacy pages), with a view shown while it loads.
public final class WebPage {
    public final Context context;
    public final MainActivity mainActivity;
    public final View loadingView;
    public final View browserView;

    public WebPage(Context context, MainActivity mainActivity, View loadingView, View browserView) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.loadingView = loadingView;
        this.browserView = browserView;
        ((WebView) browserView).setWebViewClient(new BrowserClient(1, this));
    }

    public void onUrlNotHandled() {
        loadingView.setVisibility(View.VISIBLE);
    }
}
