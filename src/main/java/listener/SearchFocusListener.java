package listener;

import android.view.View;
import android.widget.EditText;

import app.web.shell.MainActivity;

// When the search box gets focus, its text is selected, ready to be typed over.
public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final MainActivity host;
    public final int kind;

    public SearchFocusListener(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) v).selectAll();
        }
    }
}
