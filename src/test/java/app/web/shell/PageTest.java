/*
 * Calls the page callbacks MainActivity installs on its system web view and checks their effects.
 * These cover URL overriding against internalKeywords, the page-finished script and nav buttons,
 * downloads, long-press image saving, file chooser results, full-screen custom views, the progress
 * bar and checked loading. Tests fetch the installed WebViewClient, WebChromeClient, download and
 * long-click listeners through the web view's shadow and call them directly. Results are read from
 * the shadow activity's started intents, written files, dialogs and views, and any server from
 * serve() is stopped after the test.
 */
package app.web.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.config.Config;
import app.web.shell.browser.SystemBrowser;
import common.AppConfig;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class PageTest extends ShellTest {

    @Test
    public void urlsStayInWebViewUnlessKeywordsLeaveThemOut() {
        MainActivity main = start();
        WebViewClient client = shadowOf(main.systemBrowser).getWebViewClient();
        // With internalKeywords at its default, every URL stays in the web view, even one on a
        // foreign host.
        assertFalse(client.shouldOverrideUrlLoading(main.systemBrowser, "http://elsewhere.example/"));

        // Once the keyword is localhost, a localhost URL stays in with no activity started, while
        // another host returns true and starts a view of that URL; installBrowser is needed so
        // that intent resolves.
        Config.internalKeywords = "localhost";
        installBrowser(main);
        assertFalse(client.shouldOverrideUrlLoading(main.systemBrowser, "http://localhost:8080/in"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(main.systemBrowser, "http://elsewhere.example/"));
        assertEquals(Uri.parse("http://elsewhere.example/"), shadowOf(main).getNextStartedActivity().getData());

        // An intent: URL naming this app's own component is started with no explicit component in
        // the resulting intent.
        MainActivity.openExternalUrl(main, "intent:#Intent;component=app.web.shell/app.web.shell.MainActivity;end");
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void finishedPageGetsScriptsAndNavButtons() {
        MainActivity main = start();
        List<String> scripts = new ArrayList<>();
        // A SystemBrowser subclass records each script instead of running it; onPageFinished is
        // fired on webview21's client with this browser as its argument.
        main.systemBrowser = new SystemBrowser(main, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        Config.injectJs = "document.title = 'shell'";
        // setAlpha sets the view alpha, not the image alpha; with no history, page finish must set
        // Back's image alpha to 120.
        main.backButton.setAlpha(255);
        shadowOf((WebView) main.findViewById(R.id.webview21)).getWebViewClient().onPageFinished(main.systemBrowser, "http://localhost:8080/");
        assertTrue(scripts.contains(Config.injectJs));
        assertEquals(120, main.backButton.getImageAlpha());
    }

    @Test
    public void downloadLandsInDownloadFolderAndPanel() throws Exception {
        MainActivity main = start();
        String url = serve("/files/report.pdf", new byte[]{1, 2, 3});
        // The content disposition is empty, yet the saved name must be report.pdf, the last part
        // of the URL path.
        shadowOf(main.systemBrowser).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 3);
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        // The download completes off the main thread; waitFor polls at most 500 times at 20 ms
        // each, about 10 s, until the panel shows.
        waitFor(() -> main.downloadPanel.getVisibility() == View.VISIBLE);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals("report.pdf", main.downloadInfoLabel.getText().toString());
    }

    @Test
    public void longPressSavesDataUrlImageOnly() throws Exception {
        MainActivity main = start();
        allFilesAccess(main, true);
        File folder = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        ShadowWebView page = shadowOf(main.systemBrowser);
        View.OnLongClickListener press = page.getOnLongClickListener();
        // A link hit is not an image, so the listener returns false and nothing is written to the
        // folder.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://localhost/"));
        assertFalse(press.onLongClick(main.systemBrowser));
        assertEquals(0, folder.list().length);

        // An image with a data URL source is decoded and saved; the test reads the first file
        // listed, which works because the folder was empty, and expects exactly the bytes 0, 1, 2.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAEC"));
        assertTrue(press.onLongClick(main.systemBrowser));
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }

    @Test
    public void fileChooserHandsPickedFilesToPage() {
        MainActivity main = start();
        WebChromeClient chrome = shadowOf(main.systemBrowser).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri one = Uri.parse("content://files/1"), two = Uri.parse("content://files/2");

        // Each chooser call starts a picker for a result with request code 10000, and the result
        // must be sent back under the same code.
        chrome.onShowFileChooser(main.systemBrowser, answers::add, null);
        assertEquals(10000, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(one));

        chrome.onShowFileChooser(main.systemBrowser, answers::add, null);
        // Several picks arrive as ClipData with no data URI, and both items are passed on in their
        // order.
        Intent both = new Intent();
        ClipData clip = ClipData.newRawUri("", one);
        clip.addItem(new ClipData.Item(two));
        both.setClipData(clip);
        main.onActivityResult(10000, Activity.RESULT_OK, both);

        chrome.onShowFileChooser(main.systemBrowser, answers::add, null);
        // A cancel still answers the pending callback, with null, which makes three answers in
        // all.
        main.onActivityResult(10000, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{one}, answers.get(0));
        assertArrayEquals(new Uri[]{one, two}, answers.get(1));
        assertNull(answers.get(2));
        assertEquals(3, answers.size());
    }

    @Test
    public void customViewEntersAndLeavesFullScreen() {
        MainActivity main = start();
        WebChromeClient chrome = shadowOf(main.systemBrowser).getWebChromeClient();
        View video = new View(main);
        boolean[] hidden = {false};
        // The hide callback flips the flag once the chrome client leaves full screen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(MainApplication.videoFullscreen);
        assertEquals(View.GONE, main.findViewById(R.id.bottomNavigateBar).getVisibility());
        // The custom view is attached to the window while full screen and detached again on hide.
        assertTrue(video.isAttachedToWindow());

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertFalse(MainApplication.videoFullscreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNavigateBar).getVisibility());
        assertFalse(video.isAttachedToWindow());
    }

    @Test
    public void progressBarFollowsProgress() {
        MainActivity main = start();
        WebChromeClient chrome = shadowOf(main.systemBrowser).getWebChromeClient();
        // Below 100 the bar shows the progress value; at 100 it is hidden.
        chrome.onProgressChanged(main.systemBrowser, 40);
        assertEquals(40, main.progressBar.getProgress());
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        chrome.onProgressChanged(main.systemBrowser, 100);
        assertEquals(View.GONE, main.progressBar.getVisibility());
    }

    @Test
    public void checkedLoadingShowsMessageOrLoadsThroughHandlerTask() {
        MainActivity main = start();
        String url = "http://localhost:8080/checked";
        // With urlCheckEnabled at its default, the check returns false, shows the i6_c message and
        // loads nothing.
        assertFalse(main.checkAndLoadUrl(main, url));
        assertEquals(main.getString(R.string.i6_c), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppConfig.urlCheckEnabled = true;
        // Once enabled, it returns true and shows p00d. The load comes from a posted task, so the
        // looper runs 10 ms before the URL is read, and the loaded URL is checked to contain url
        // rather than equal it.
        assertTrue(main.checkAndLoadUrl(main, url));
        assertEquals(main.getString(R.string.p00d), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle(10);
        assertTrue(loaded(main.systemBrowser).contains(url));
    }
}
