/*
 * Runs MainActivity on its X5 path and checks it gets the same behaviour as the system path. That
 * behaviour is the home load, DOM storage, an X5DownloadListener, handing external URLs to a
 * browser app, back and forward with dimmed buttons, and the file chooser. A second test builds an
 * X5Page directly and calls each JsBridge method exposed to its page under the name bridge.
 */
package app.web.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.config.Config;
import app.webview.JsBridge;
import app.webview2.X5DownloadListener;
import browser.core.main.X5Page;
import common.SdkUtils;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class X5ModeTest extends ShellTest {

    @Test
    public void x5BranchSetsUpX5WebViewAndMainActivityUsesItsPaths() {
        // create runs on its own so that webContainer can point at webview2 before start, resume
        // and visible run.
        SdkUtils.autoLoadDisabled = false;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = app.get();
        main.webContainer = main.findViewById(R.id.webview2);
        app.start().resume().visible();
        idle(10);
        // The page under test is the WebView inside x5Browser, not systemBrowser.
        WebView page = main.x5Browser.webView;
        assertEquals(main.currentUrl, loaded(page));
        assertTrue(page.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(page).getDownloadListener() instanceof X5DownloadListener);

        Config.internalKeywords = "localhost";
        installBrowser(main);
        // The same keyword rule as the system path applies: a foreign host is handed to the
        // installed browser app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/"));
        assertEquals(Uri.parse("http://elsewhere.example/"), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(page).pushEntryToHistory("http://localhost:8080/a");
        shadowOf(page).pushEntryToHistory("http://localhost:8080/b");
        // Back on the activity moves this page's history, and the buttons are dimmed the same way
        // as on the system path.
        main.onBackPressed();
        assertEquals("http://localhost:8080/a", page.getUrl());
        main.forwardButton.performClick();
        assertEquals("http://localhost:8080/b", page.getUrl());
        assertEquals(255, main.backButton.getImageAlpha());
        assertEquals(120, main.forwardButton.getImageAlpha());

        List<Uri[]> answers = new ArrayList<>();
        Uri file = Uri.parse("content://files/1");
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, null);
        assertEquals(10000, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, answers.get(0));
        // After a result is answered, uploadCallback is cleared.
        assertNull(main.uploadCallback);
    }

    @Test
    public void jsBridgeMethodsRunOnX5Page() {
        // The page is built on a plain Activity; the object registered as bridge must point back
        // to this page through host.
        X5Page x5Page = new X5Page(Robolectric.buildActivity(Activity.class).get());
        JsBridge bridge = (JsBridge) shadowOf(x5Page.webView.webView).getJavascriptInterface("bridge");
        // Each method is called once and must not throw; only host is asserted.
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onX5ButtonClicked();
        assertSame(x5Page, bridge.host);
    }
}
