package app.web.shell.browser;

import android.content.Context;
import android.util.AttributeSet;

import app.web.shell.MainActivity;
import app.web.shell.fragment.X5WebFragment;
import app.webview2.X5WebView;

// The X5 engine's web view that shows the website in X5 mode.
public class X5Browser extends X5WebView implements X5WebFragment {
    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The page takes focus in touch mode, so typing and keys reach it.
    public void setWebViewPage(MainActivity page) {
        webView.setFocusableInTouchMode(true);
    }
}
