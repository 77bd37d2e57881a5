/*
 * PtrFrameLayout calls checkCanDoRefresh to decide whether a pull may start and onRefreshBegin
 * once it does; kind is stored but neither method reads it.
 */
package ui;

import android.view.View;

import app.web.shell.MainActivity;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

// Pull-to-refresh of the web view (kind 0: X5, 1: system): pulls only at the page's top, reloads it.
public final class RefreshHandler implements PtrHandler {
    public final MainActivity host;
    public final PtrFrameLayout frame;
    public final int kind;

    public RefreshHandler(MainActivity host, PtrFrameLayout frame, int kind) {
        this.host = host;
        this.frame = frame;
        this.kind = kind;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The library's default check allows the pull only when the content cannot scroll further
        // up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        ClickListener.pageView(host).reload();
        // Completing right away retracts the header without waiting for the reload to finish.
        frame.refreshComplete();
    }
}
