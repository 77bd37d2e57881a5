/*
 * On each tick it writes the whole seconds left to counterText; at the end it calls showWebsite.
 */
package ui;

import android.os.CountDownTimer;
import android.view.View;

import app.web.shell.MainActivity;

// The welcome screen's count-down: seconds left in the counter, then the website.
public final class WelcomeCountDown extends CountDownTimer {
    public final MainActivity host;
    public final int kind;

    public WelcomeCountDown(MainActivity host, long millisInFuture, long interval, int kind) {
        super(millisInFuture, interval);
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adding 999 rounds up: 4001 ms shows 5, 4000 shows 4, 1 shows 1.
        host.counterText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        // When welcomeDiv is already hidden or gone, finishing does nothing.
        if (host.welcomeDiv.getVisibility() == View.VISIBLE) {
            host.showWebsite();
        }
    }
}
