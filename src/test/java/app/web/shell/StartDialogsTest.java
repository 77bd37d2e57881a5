/*
 * Checks what MainActivity shows at launch, depending on AppConfig. This covers the notice dialog
 * with its three outcomes, the automatic download and install of a served APK, and a stored expiry
 * date that produces either a toast or an expired dialog. Settings are written before start()
 * because the activity reads them while it is set up, and ShellTest restores them before every
 * test.
 */
package app.web.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest extends ShellTest {

    /**
     * Turns on a notice with fixed text; cancelable decides whether the negative button only
     * dismisses the notice or finishes the activity.
     */
    private MainActivity startWithNotice(boolean cancelable) {
        AppConfig.hasNoticeDialog = true;
        AppConfig.noticeMessage = "Read the notice";
        AppConfig.noticeCancelable = cancelable;
        return start();
    }

    @Test
    public void noticeLoadsItsPageOrIsDismissedOrCloses() {
        MainActivity main = startWithNotice(true);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read the notice", shadowOf(notice).getMessage().toString());
        // The positive button loads noticeUrl once the looper has run the posted work.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(AppConfig.noticeUrl, loaded(main.systemBrowser));

        // A second activity in the same test, so the latest dialog is now this activity's notice.
        startWithNotice(true);
        notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(notice.isShowing());

        MainActivity strict = startWithNotice(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(strict.isFinishing());
    }

    @Test
    public void autoDownloadSavesFileAndStartsItsInstall() throws Exception {
        AppConfig.hasAutoDownload = true;
        AppConfig.autoInstall = true;
        // The URL must be set before start() so the launch sees it; the local server answers with
        // two bytes.
        AppConfig.downloadUrl = serve("/update.apk", new byte[]{7, 7});
        MainActivity main = start();
        Intent[] install = new Intent[1];
        // Polls until an activity is started: the install intent, whose data path must be the
        // downloaded file holding the same two bytes.
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /**
     * Writes the date under the key StringDecryptor gives, in the MainActivity preferences; commit
     * makes it readable before start().
     */
    private void storeExpiry(String date) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString(StringDecryptor.decrypt(""), date).commit();
    }

    @Test
    public void futureExpiryShowsToast() {
        storeExpiry("2999/12/31");
        start();
        // A date far in the future only produces a long toast; the toast's text is not checked.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void pastExpiryDialogAsksServerAgainWhichRefuses() throws Exception {
        // Points registerValue at a licence server that answers, so the retry from the expired
        // dialog gets a reply.
        useLicenceServer();
        storeExpiry("2000/01/01");
        MainActivity main = start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        // The sleep and idle give the background check time to run; the activity must still be
        // open before the user acts.
        Thread.sleep(300);
        idle(10);
        assertFalse(main.isFinishing());

        // The negative button asks the server again; its refusal finishes the activity with a
        // toast starting with activation refused.
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("activation refused"));
    }
}
