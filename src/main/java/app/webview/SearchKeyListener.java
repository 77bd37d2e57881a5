/*
 * Loads whatever is typed in the main activity's search box when Enter is pressed.
 */
package app.webview;

import android.view.KeyEvent;
import android.view.View;

import app.web.shell.MainActivity;

// 搜索框按下回车时加载输入内容。
public final class SearchKeyListener implements View.OnKeyListener {
    public final MainActivity host;

    public SearchKeyListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN loads once per press instead of again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.searchText.getText().toString());
        }
        // Returning false lets the view's own key handling still run.
        return false;
    }
}
