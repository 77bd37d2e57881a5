/*
 * Robolectric tests of MainActivity's menu and permission paths, each on an activity from
 * ShellTest.start: the menu's three items, the all-files-access dialog, SDK start-up once
 * permission is held, and which request code records a grant.
 */
package app.web.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import common.AppConfig;
import webshell.res.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ShellTest {
    private static final String PAGE = "http://localhost:8080/page";

    /**
     * Clicks the more button and takes the latest dialog as the menu.
     */
    private ShadowAlertDialog openMenu(MainActivity main) {
        main.moreButton.performClick();
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void menuItemsReloadCopyAndOpenInBrowser() {
        MainActivity main = start();
        main.loadUrl(PAGE);
        ShadowAlertDialog menu = openMenu(main);
        // The menu lists three items in this order, matching the indices 0, 1 and 2 that the
        // clicks below use.
        assertArrayEquals(new CharSequence[]{main.getString(R.string.wgzf), main.getString(R.string.wyax),
                main.getString(R.string.dacg)}, menu.getItems());
        menu.clickOnItem(0);
        // Item 0 reloads the system web view exactly once.
        assertEquals(1, shadowOf(main.systemBrowser).getReloadInvocations());

        openMenu(main).clickOnItem(1);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // Item 1 puts the loaded page's URL on the clipboard.
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        installBrowser(main);
        menu = openMenu(main);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the menu's permission requests
        menu.clickOnItem(2);
        // After installBrowser, item 2 must start an activity in the org.example.browser package
        // with the page's URI.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), opened.getData());
        assertEquals("org.example.browser", opened.getComponent().getPackageName());
    }

    @Test
    public void storageDialogOpensAllFilesAccessSettingsUntilGranted() {
        MainActivity main = start();
        allFilesAccess(main, false);
        assertFalse(main.checkStoragePermission());
        // The dialog's positive button leads to the all-files-access settings for this app's
        // package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:app.web.shell"), settings.getData());

        allFilesAccess(main, true);
        assertTrue(main.checkStoragePermission());
    }

    @Test
    public void sdkAndPermissionsStartOnlyWhenNeeded() {
        // Clearing UMConfigure.context lets the test see whether the SDK was set up.
        UMConfigure.context = null;
        MainActivity main = start();
        main.initSdkAndPermissions();
        // Without the permission the SDK stays untouched and four permissions are requested.
        assertNull(UMConfigure.context);
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(main.getApplication()).grantPermissions(StringDecryptor.decrypt(""));
        AppConfig.umengAppKey = "key";
        // A new activity, started with the permission granted and an app key set.
        MainActivity granted = start();
        granted.initSdkAndPermissions();
        // With the permission held no request is made and the SDK receives the activity as its
        // context.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertSame(granted, UMConfigure.context);
    }

    @Test
    public void grantForRequestOneIsRecorded() {
        MainActivity main = start();
        // Only request code 1 records a grant; a granted result under code 2 leaves
        // permissionGranted false.
        main.onRequestPermissionsResult(2, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(main.permissionGranted);
        main.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.permissionGranted);
    }
}
