package common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;

import app.webview2.DownloadConfig;

// Flags read while the web view is set up, and the file helpers of the core installer.
public final class SdkUtils {
    // The web view sits in the alternative layout's containers (webview2, webview21).
    public static boolean altLayout = AppConfig.useHeaderWebView;
    // Set-up leaves out the long-press blocker and the delayed nav-button check.
    public static boolean skipPageHooks = false;
    // The website waits for the welcome screen instead of loading at set-up.
    public static boolean autoLoadDisabled = AppConfig.welcomeEnabled;

    // Whether the data partition has the room a core install needs.
    public static boolean hasEnoughSpace(Context context) {
        return StorageInfo.availableBytes() >= DownloadConfig.getInstance(context).getRequiredSpace();
    }

    // Deletes a file, or a folder with all it holds (links are deleted, not followed). keepRoot keeps the folder
    // itself, keepDirs its sub-folders too: only files go. True when all that should go is gone.
    public static boolean delete(File file, boolean keepRoot, boolean keepDirs) {
        boolean deleted = true;
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleted &= delete(child, keepDirs, keepDirs);
                }
            }
            if (keepRoot) {
                return deleted;
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }

    // Opens the lock file "<name>.lock" in the app's files folder; null when it can't be opened.
    public static FileOutputStream openLockFile(Context context, String name) {
        try {
            return new FileOutputStream(new File(context.getFilesDir(), name + ".lock"));
        } catch (IOException e) {
            Logger.e("SdkUtils", "lock file " + name + ": " + e);
            return null;
        }
    }

    // Takes the file's lock without waiting; null when it is held (in this process too) or there is no file.
    public static FileLock tryLock(FileOutputStream fos) {
        if (fos == null) {
            return null;
        }
        try {
            return fos.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            return null;
        }
    }

    public static void releaseLock(FileLock lock, FileOutputStream fos) {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (IOException e) {
            Logger.e("SdkUtils", "release lock: " + e);
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            Logger.e("SdkUtils", "close lock file: " + e);
        }
    }
}
