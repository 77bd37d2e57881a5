package webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

// Stand-in for the X5 browser engine's view controller: the web view it drives and whether it was destroyed.
public class X5Controller extends FrameLayout {
    public boolean destroyed;
    public WebView webView;

    public X5Controller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
