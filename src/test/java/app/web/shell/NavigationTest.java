/*
 * Drives MainActivity's navigation controls under Robolectric: back, forward, home, exit and more
 * buttons, the search field with its QR icon, the Back key, full-screen video and pull-to-refresh.
 * Each test starts the activity through the inherited start() helper, which restores every setting
 * first. Most tests then seed the system web view's shadow history with two pages so Back and
 * Forward have somewhere to go. Results are read from the shadow web view's current or last loaded
 * URL, the buttons' image alpha, toasts, dialogs and the activity's finishing state.
 */
package app.web.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.webview.ConfirmDialog;
import common.AppConfig;
import in.srain.cube.views.ptr.PtrFrameLayout;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends ShellTest {
    /**
     * Pushed in this order, SECOND is the current entry with FIRST behind it, so a single Back
     * step lands on FIRST.
     */
    private static final String FIRST = "http://localhost:8080/a", SECOND = "http://localhost:8080/b";

    /**
     * The push order matters because the last entry pushed becomes the current page.
     */
    private MainActivity startWithHistory() {
        MainActivity main = start();
        shadowOf(main.systemBrowser).pushEntryToHistory(FIRST);
        shadowOf(main.systemBrowser).pushEntryToHistory(SECOND);
        return main;
    }

    @Test
    public void backAndForwardMoveThroughHistoryAndDimButtons() {
        // After Back, history is at its first entry, so Back is dimmed to image alpha 120 and
        // Forward is at full 255; Forward swaps both values, which shows the buttons are refreshed
        // after every move.
        MainActivity main = startWithHistory();
        main.backButton.performClick();
        assertEquals(FIRST, main.systemBrowser.getUrl());
        assertEquals(120, main.backButton.getImageAlpha());
        assertEquals(255, main.forwardButton.getImageAlpha());
        main.forwardButton.performClick();
        assertEquals(SECOND, main.systemBrowser.getUrl());
        assertEquals(255, main.backButton.getImageAlpha());
        assertEquals(120, main.forwardButton.getImageAlpha());
    }

    @Test
    public void controlsShowTheirColoursAndWordsAndLetTapsThrough() {
        MainActivity main = startWithHistory();
        // Each of the six controls must change colour when pressed, keep a resting colour no other
        // control shares, and have a caption matching its content description.
        ImageView[] controls = {main.backButton, main.forwardButton, main.homeButton, main.exitButton, main.moreButton, main.qrIcon};
        Set<Integer> colours = new HashSet<>();
        for (ImageView control : controls) {
            int colour = colour(control);
            control.setPressed(true);
            // Pressing switches the drawable's current state, so colour() reads a different
            // ColorDrawable; the press is cleared again so the resting colour is what goes into
            // the set.
            assertNotEquals(colour, colour(control));
            control.setPressed(false);
            colours.add(colour);
            // Expects every control to be the first child of a ViewGroup whose second child, index
            // 1, is its caption TextView.
            TextView word = (TextView) ((ViewGroup) control.getParent()).getChildAt(1);
            assertEquals(control.getContentDescription().toString(), word.getText().toString());
        }
        // The set merges equal colours, so its size reaches six only if every control has a colour
        // of its own.
        assertEquals(controls.length, colours.size());

        View back = (View) main.backButton.getParent(); // a tap on Back's word
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the centre of the parent cell, both at time 0, make a tap on the
            // cell rather than on the icon, and that tap must still go back.
            back.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, back.getWidth() / 2f, back.getHeight() / 2f, 0));
        }
        // Ten milliseconds of looper time let the click that the touch sequence posts run before
        // the URL is read.
        idle(10);
        assertEquals(FIRST, main.systemBrowser.getUrl());
    }

    @Test
    public void homeSearchKeyAndQrIconLoadPages() {
        MainActivity main = startWithHistory();
        main.homeButton.performClick();
        // Home is checked against the last loaded URL, not getUrl, because getUrl follows the
        // shadow history.
        assertEquals(main.currentUrl, loaded(main.systemBrowser));

        main.searchText.setText("http://localhost:8080/typed");
        // Enter on the search field loads the typed text exactly as typed.
        main.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost:8080/typed", loaded(main.systemBrowser));

        main.searchText.setText("http://localhost:8080/qr");
        main.qrIcon.performClick();
        assertEquals("http://localhost:8080/qr", loaded(main.systemBrowser));

        // With empty text the QR icon is disabled; Enter is still sent, and the test passes as
        // long as nothing throws, since no load is asserted.
        main.searchText.setText("");
        assertFalse(main.qrIcon.isEnabled());
        main.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void backKeyGoesBackThenWarnsBeforeLeaving() {
        MainActivity main = startWithHistory();
        // The first Back goes back in history; the second, with nothing behind FIRST, only shows
        // the x3sc toast and leaves the activity open.
        main.onBackPressed();
        assertEquals(FIRST, main.systemBrowser.getUrl());
        main.onBackPressed();
        assertEquals(main.getString(R.string.x3sc), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void customExitDialogCancelsOrLeaves() {
        // The flag is static, and ShellTest restores its default before the next test.
        AppConfig.useCustomExitDialog = true;
        MainActivity main = start();
        main.exitButton.performClick();
        // The exit button opens a ConfirmDialog whose tv_tips shows the wg1b text; cancel closes
        // it and the activity stays open.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.wg1b), ((android.widget.TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Back with no history opens the same dialog, and sure finishes the activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyLeavesFullScreenVideo() {
        MainActivity main = startWithHistory();
        WebChromeClient chrome = shadowOf(main.systemBrowser).getWebChromeClient();
        // A bare View and an empty callback are enough to enter full screen, which hides the top
        // search bar.
        chrome.onShowCustomView(new View(main), () -> { });
        assertEquals(View.GONE, main.findViewById(R.id.topSearchBar).getVisibility());

        // While video is full screen, onKeyDown consumes Back and returns true. It clears
        // videoFullscreen and shows the bar again, and afterwards the page is FIRST.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(MainApplication.videoFullscreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.topSearchBar).getVisibility());
        assertEquals(FIRST, main.systemBrowser.getUrl());
    }

    @Test
    public void pullOnRefreshFrameReloadsAndCompletes() {
        MainActivity main = start();
        PtrFrameLayout frame = main.findViewById(R.id.fragment_rotate_header_with_text_view_frame1);
        // autoRefresh(true) runs the frame's refresh path, which asks the web view for exactly one
        // reload.
        frame.autoRefresh(true);
        assertEquals(1, shadowOf(main.systemBrowser).getReloadInvocations());
        // the frame's scroll animation re-posts itself: step the clock frame by frame
        for (int i = 0; i < 100 && frame.isRefreshing(); i++) {
            // Each step advances the clock 16 ms and runs one task; at most 100 steps, 1.6 s of
            // clock, pass before the frame must report it is done.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(frame.isRefreshing());
    }
}
