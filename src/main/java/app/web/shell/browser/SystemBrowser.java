package app.web.shell.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.web.shell.MainActivity;

// The system web view that shows the website.
public class SystemBrowser extends WebView {
    public SystemBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The page takes focus in touch mode, so typing and keys reach it.
    public void setWebViewPage(MainActivity page) {
        setFocusableInTouchMode(true);
    }
}
