/*
 * Launches MainActivity through the launcher intent after useLicenceServer, then walks the
 * start-up: welcome and law layers at first, the home page after agreeing, and the activity
 * finishing with a refusal toast once the licence answer arrives. print dumps the visible view
 * tree, any showing dialog and the latest toast to standard output at each stage.
 */
package app.web.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.webview.BrowserClient;
import webshell.res.R;

// Starts the app from its launcher with the licence stand-in running, and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ShellTest {

    @Test
    public void startsFromLauncherAndLoadsHomePage() throws Exception {
        useLicenceServer();
        // Building from the launcher intent gives the activity the same intent a real launch
        // would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.web.shell");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(10);
        print("At start", main);
        assertEquals(View.VISIBLE, main.welcomeDiv.getVisibility());
        assertEquals(View.VISIBLE, main.lawLayer.getVisibility());
        // The system web view is the one laid out as webview21 and has a BrowserClient attached.
        assertSame(main.findViewById(R.id.webview21), main.systemBrowser);
        assertTrue(shadowOf(main.systemBrowser).getWebViewClient() instanceof BrowserClient);

        main.findViewById(R.id.tv_agree).performClick();
        // The long idle lets the work started by agreeing run through to the home page load.
        idle(2000);
        assertTrue(main.currentUrl.startsWith(common.AppConfig.homeUrls));
        assertEquals(main.currentUrl, loaded(main.systemBrowser));

        // Waits until the licence answer has closed the activity; the toast explains the refusal.
        waitFor(main::isFinishing);
        print("After the licence server's answer", main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("activation refused"));
        assertTrue(main.isFinishing());
    }

    private static void print(String when, MainActivity main) {
        StringBuilder screen = new StringBuilder("== " + when + (main.isFinishing() ? " (activity closing)" : "") + "\n");
        describe(main.getWindow().getDecorView(), "", screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), "  ", screen);
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(screen);
    }

    // Visible views with an id or a text, indented by depth.
    private static void describe(View view, String indent, StringBuilder out) {
        // An invisible view hides its whole subtree from the dump.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print no entry name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // Views with neither id nor text are not printed and add no indent, but their children are
        // still visited.
        if (id != null || (text != null && text.length() > 0)) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id == null ? "" : " " + id);
            if (text != null && text.length() > 0) out.append(" \"").append(text).append('"');
            if (view instanceof WebView) out.append(" loaded ").append(loaded((WebView) view));
            if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof StateListDrawable) {
                // The mask drops alpha so six hex digits show: 0xFF336699 prints #336699.
                out.append(String.format(" colour #%06X", colour((ImageView) view) & 0xFFFFFF));
            }
            out.append('\n');
            indent += "  ";
        }
        // A WebView is a ViewGroup, but its inner views are not walked.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }
}
