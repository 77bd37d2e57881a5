package listener;

import android.text.Editable;
import android.text.TextWatcher;

import app.web.shell.MainActivity;

// The QR icon, which loads what the search box holds, is enabled only while the box holds text.
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity host;
    public final int kind;

    public SearchTextWatcher(MainActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        host.qrIcon.setEnabled(s.length() > 0);
    }
}
