/*
 * Tests CoreInstaller and ReportManager directly inside the test's application. Install results
 * are read from DownloadConfig's install_code preference, the codes passed to CoreBridge.listener,
 * InstallState, and the unpacked core directory. Each of these objects keeps a single instance
 * with its own handler looper. setUp quits those loopers and clears the instances so every test
 * builds new ones, and the tests run posted work with idle(handler).
 */
package app.webview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.SdkUtils;

// WebViewHandler modes 1 (core install, messages 1 and 4) and 0 (reports, messages 600 and 601) on the engine stand-in.
@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerCoreTest {
    // The build's aapt package: an APK with the app's manifest, android:versionCode="1".
    private static final File BUILT_APK = new File("target/resources.ap_");

    private Context context;
    /**
     * Collects every code handed to CoreBridge.listener, in order.
     */
    private final List<Integer> told = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The stand-ins keep one instance per app; this test's app is a new one.
        if (CoreInstaller.instance != null) {
            // Quitting the old looper ends its thread before a new instance creates another one.
            CoreInstaller.instance.handler.getLooper().quit();
        }
        if (ReportManager.instance != null) {
            ReportManager.instance.handler.getLooper().quit();
        }
        CoreInstaller.instance = null;
        ReportManager.instance = null;
        DownloadConfig.instance = null;
        InstallState.instance = null;
        CoreBridge.listener = told::add;
        // 1 << 20 gives 1,048,576 blocks in total, free and available on the data directory, so
        // space checks pass unless a test lowers them.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * Copies the built APK into the cache dir on every call, because a successful install deletes
     * its source file.
     */
    private File apk() throws Exception {
        File apk = new File(context.getCacheDir(), "core.apk");
        Files.copy(BUILT_APK.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    private static void idle(Handler handler) {
        shadowOf(handler.getLooper()).idle();
    }

    private int installCode() {
        return DownloadConfig.getInstance(context).prefs.getInt("install_code", 0);
    }

    @Test
    public void installsAnApkToItsEnd() throws Exception {
        File apk = apk();
        CoreInstaller core = CoreInstaller.getInstance();
        // install only posts work; nothing happens until the handler's looper is idled.
        core.install(context, apk.getPath(), 7);
        idle(core.handler);

        // A full install records code -517 and tells the listener 200. It sets core_status 2 and
        // core_version 1, the APK's versionCode, stores the given version 7, unpacks the manifest
        // and resources, and removes the source file.
        assertEquals(-517, installCode());
        assertEquals(Arrays.asList(200), told);
        InstallState.getInstance(context);
        assertEquals(2, InstallState.readState("core_status"));
        assertEquals(1, InstallState.readInt("core_version"));
        assertEquals(7, context.getSharedPreferences("", 4).getInt("", -1));
        assertTrue(new File(CoreInstaller.getCoreDir(context), "AndroidManifest.xml").isFile());
        assertTrue(new File(CoreInstaller.getCoreDir(context), "resources.arsc").isFile());
        assertFalse(apk.exists());
    }

    @Test
    public void badInputEndsInTheHandlersCodes() throws Exception {
        CoreInstaller core = CoreInstaller.getInstance();
        // A missing file records -512 and tells the listener nothing.
        core.install(context, new File(context.getCacheDir(), "missing.apk").getPath(), 7);
        idle(core.handler);
        assertEquals(-512, installCode());
        assertTrue(told.isEmpty());

        // The installed-version preference already holds this version.
        context.getSharedPreferences("", 4).edit().putInt("", 7).commit();
        // The same version as the stored one records -503 and also passes it to the listener.
        core.install(context, apk().getPath(), 7);
        idle(core.handler);
        assertEquals(-503, installCode());
        assertEquals(Arrays.asList(-503), told);

        // A newer version, but ten free blocks on the data partition.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        // Too little space records -504, the listener receives 210, and no manifest is unpacked.
        core.install(context, apk().getPath(), 8);
        idle(core.handler);
        assertEquals(-504, installCode());
        assertEquals(Arrays.asList(-503, 210), told);
        assertFalse(new File(CoreInstaller.getCoreDir(context), "AndroidManifest.xml").exists());
    }

    @Test
    public void unpacksAnApkUnderItsFileLock() throws Exception {
        File apk = apk();
        File manifest = new File(CoreInstaller.getCoreDir(context), "AndroidManifest.xml");
        CoreInstaller core = CoreInstaller.getInstance();

        // While the lock file is held, unpack leaves the manifest unwritten.
        FileOutputStream lockFile = SdkUtils.openLockFile(context, "");
        FileLock held = SdkUtils.tryLock(lockFile);
        core.unpack(context, apk, 5);
        idle(core.handler);
        assertFalse(manifest.exists());

        // Once the lock is released, the same unpack writes the manifest, sets core_status 2 and
        // records version 5.
        SdkUtils.releaseLock(held, lockFile);
        core.unpack(context, apk, 5);
        idle(core.handler);
        assertTrue(manifest.isFile());
        InstallState.getInstance(context);
        assertEquals(2, InstallState.readState("core_status"));
        assertEquals(5, CoreInstaller.getInstalledVersion(context));
    }

    @Test
    public void reportsAreDispatchedAndFlushed() throws Exception {
        ReportManager reports = ReportManager.getInstance(context);
        // Both reports are queued as events in order, and nothing reaches the file until
        // flushLater runs.
        reports.report(210, "no room");
        reports.reportError(222, new IllegalStateException("broken core"));
        idle(reports.handler);
        assertEquals(2, reports.events.size());
        assertEquals(222, reports.events.get(1).code);
        assertTrue(reports.events.get(1).message.contains("broken core"));
        assertFalse(reports.file.exists());

        reports.flushLater();
        idle(reports.handler);
        assertTrue(reports.events.isEmpty());
        String log = new String(Files.readAllBytes(reports.file.toPath()));
        // Each line of the file is the code, a space, then the message; for an error the message
        // is the exception's class name followed by its text.
        assertTrue(log, log.startsWith("210 no room\n222 java.lang.IllegalStateException: broken core"));
    }
}
