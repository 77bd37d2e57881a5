package listener;

import android.view.MotionEvent;
import android.view.View;

import app.web.shell.MainActivity;

// A touch on a search box gives it focus; the touch goes on to the box.
public final class SearchTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MainActivity host;

    public SearchTouchListener(int kind, MainActivity host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.requestFocus();
        }
        return false;
    }
}
