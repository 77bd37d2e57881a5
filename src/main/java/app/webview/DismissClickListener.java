/*
 * Click handler on the main activity's law layer that reveals the website unless dismissal is
 * locked and no agreement was recorded.
 */
package app.webview;

import android.view.View;

import app.web.shell.MainActivity;

import app.config.Config;

// 点击后隐藏 lawLayer 并显示网站；各 kind 的行为相同。
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity host;
    public final boolean lawAgreed;

    public DismissClickListener(MainActivity host, boolean lawAgreed, int kind) {
        this.kind = kind;
        this.host = host;
        this.lawAgreed = lawAgreed;
    }

    @Override
    public void onClick(View v) {
        // For example, dismissLocked true with lawAgreed false ignores the click; every other
        // combination proceeds.
        if (!Config.dismissLocked || lawAgreed) {
            host.lawLayer.setVisibility(View.GONE);
            host.showWebsite();
        }
    }
}
