package app.webview2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import common.Logger;
import common.SdkUtils;

// Stand-in for the X5 browser engine's core installer: a core APK is unpacked into the app's folder "core_0".
public class CoreInstaller {
    public static CoreInstaller instance;
    public static final ReentrantLock installLock = new ReentrantLock();
    public static final ReentrantLock coreLock = new ReentrantLock();
    // Runs the install tasks (WebViewHandler mode 1) on a thread of its own.
    public final WebViewHandler handler;
    // Keep the APK once it is installed (else it is deleted).
    public boolean keepApk;
    private FileOutputStream lockFile;
    private FileLock fileLock;

    private CoreInstaller() {
        HandlerThread thread = new HandlerThread("CoreInstaller");
        thread.start();
        handler = new WebViewHandler(this, thread.getLooper(), 1);
    }

    public static synchronized CoreInstaller getInstance() {
        if (instance == null) {
            instance = new CoreInstaller();
        }
        return instance;
    }

    // Message 1: install the APK at apkPath as core version.
    public void install(Context context, String apkPath, int version) {
        handler.obtainMessage(1, new Object[]{context, apkPath, version}).sendToTarget();
    }

    // Message 2: copy the core another app (from) installed.
    public void copyCore(Context context, Context from, int version) {
        handler.obtainMessage(2, new Object[]{context, from, version}).sendToTarget();
    }

    // Message 3: install the APK a bundle names ("apk_path", "version").
    public void install(Context context, Bundle bundle) {
        handler.obtainMessage(3, new Object[]{context, bundle}).sendToTarget();
    }

    // Message 4: unpack an APK under the unpack file lock and mark it installed.
    public void unpack(Context context, File apk, int version) {
        handler.obtainMessage(4, new Object[]{context, apk, version}).sendToTarget();
    }

    public void installFromBundle(Context context, Bundle bundle) {
        install(context, bundle.getString("apk_path"), bundle.getInt("version"));
    }

    // Takes the install file lock, held until finish(); false when another install holds it.
    public boolean prepareInstall(Context context) {
        lockFile = SdkUtils.openLockFile(context, "install");
        fileLock = SdkUtils.tryLock(lockFile);
        if (fileLock == null) {
            finish();
            return false;
        }
        return true;
    }

    // The unpacked core is complete when its manifest is there: mark it installed and tell the listener.
    public boolean completeInstall(Context context) {
        if (!new File(getCoreDir(context), "AndroidManifest.xml").isFile()) {
            return false;
        }
        setInstalled(context, true);
        CoreBridge.listener.onInstallFinish(200);
        return true;
    }

    public void finish() {
        SdkUtils.releaseLock(fileLock, lockFile);
        fileLock = null;
        lockFile = null;
    }

    // In share mode the core comes from another app.
    public static boolean shouldSkipInstall(Context context) {
        return CoreShareManager.isShareMode(context);
    }

    // Folder of a core: 0 is this app's own.
    public static File getInstallDir(Context context, int slot) {
        return context.getDir("core_" + slot, Context.MODE_PRIVATE);
    }

    public static File getCoreDir(Context context) {
        return getInstallDir(context, 0);
    }

    // The version recorded as installed; 0 while none is.
    public static int getCurrentVersion(Context context) {
        InstallState.getInstance(context);
        return InstallState.readState("core_status") == 2 ? InstallState.readInt("core_version") : 0;
    }

    // The version of the core in place; 0 when none is.
    public static int getInstalledVersion(Context context) {
        return prefs(context).getBoolean("installed", false) ? getCurrentVersion(context) : 0;
    }

    public static void setInstalled(Context context, boolean installed) {
        prefs(context).edit().putBoolean("installed", installed).commit();
    }

    public static void clearInstallState(Context context) {
        InstallState state = InstallState.getInstance(context);
        synchronized (InstallState.class) {
            state.properties.clear();
            state.file.delete();
        }
    }

    // Drops a failed install: the unpacked core, its record and the installed mark.
    public static void rollback(Context context) {
        SdkUtils.delete(getCoreDir(context), true, false);
        clearInstallState(context);
        setInstalled(context, false);
    }

    // Unpacks the APK (a zip) into the core folder in place of what was there; false when it can't be read.
    public static boolean unpackApk(Context context, File apk) {
        File coreDir = getCoreDir(context);
        coreLock.lock();
        try (ZipFile zip = new ZipFile(apk)) {
            SdkUtils.delete(coreDir, true, false);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(coreDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        copy(in, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e("CoreInstaller", "unpack " + apk + ": " + e);
            SdkUtils.delete(coreDir, true, false);
            return false;
        } finally {
            coreLock.unlock();
        }
    }

    // Version 88888888 is a debug core: its APK is kept beside the core as debug.apk.
    public static void installDebugPackage(String apkPath, Context context) {
        try (InputStream in = new FileInputStream(apkPath)) {
            copy(in, new File(getCoreDir(context), "debug.apk"));
        } catch (IOException e) {
            Logger.e("CoreInstaller", "debug package " + apkPath + ": " + e);
        }
    }

    // Copies the core another app (from) has in place, under the install file lock.
    public static void copyFromContext(CoreInstaller installer, Context context, Context from, int version) {
        File source = getCoreDir(from);
        if (!new File(source, "AndroidManifest.xml").isFile()) {
            Logger.i("CoreInstaller", "no core to copy from " + from.getPackageName());
            return;
        }
        if (!installer.prepareInstall(context)) {
            Logger.i("CoreInstaller", "another install holds the lock");
            return;
        }
        coreLock.lock();
        try {
            File coreDir = getCoreDir(context);
            SdkUtils.delete(coreDir, true, false);
            copyDir(source, coreDir);
            setInstalled(context, true);
            InstallState.getInstance(context);
            InstallState.setInstallStatus(version, 2);
        } catch (IOException e) {
            Logger.e("CoreInstaller", "copy core: " + e);
            rollback(context);
        } finally {
            coreLock.unlock();
            installer.finish();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("core_installer", Context.MODE_PRIVATE);
    }

    private static void copyDir(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            throw new IOException("can't list " + from);
        }
        to.mkdirs();
        for (File child : children) {
            if (child.isDirectory()) {
                copyDir(child, new File(to, child.getName()));
            } else {
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, new File(to, child.getName()));
                }
            }
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
