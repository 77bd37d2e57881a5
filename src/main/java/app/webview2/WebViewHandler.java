/*
 * Dispatches messages three ways, chosen by the mode fixed at construction. Mode 0 sends download
 * events and flush requests to a ReportManager owner. Mode 1 runs CoreInstaller tasks: installing
 * a core package, copying from another context, installing from a bundle, or unpacking under a
 * file lock. Any other mode builds the web view of a MainActivity owner. The owner is cast to the
 * type the mode expects, so pairing a mode with the wrong owner fails with ClassCastException only
 * when a message arrives. The install task tracks progress through persisted InstallState status
 * and counters, writes DownloadConfig install codes, and serialises runs with two ReentrantLocks
 * held on CoreInstaller.
 */
package app.webview2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import webshell.res.R;
import common.Logger;
import common.SdkUtils;
import common.StorageInfo;
import menu.WebLongPressListener;
import progress.PageProgressBinder;
import reflect.Reflection;
import app.web.shell.MainActivity;
import app.web.shell.StringDecryptor;
import app.web.shell.browser.SystemBrowser;
import app.web.shell.browser.X5Browser;
import app.web.shell.fragment.X5WebFragment;
import app.webview.BrowserClient;
import webview.DelayedCheck;
import app.webview.DownloadStartListener;
import webview.LongClickBlocker;
import app.webview.UrlRouter;

// Mode 0 handles report events, mode 1 core installer tasks, any other mode sets up the web view.
public final class WebViewHandler extends Handler {

    /**
     * Picks the branch of handleMessage. It is final, so one handler instance keeps a single role
     * for its whole life.
     */
    public final int mode;
    /**
     * The object the mode works on: a ReportManager for mode 0, a CoreInstaller for mode 1, a
     * MainActivity otherwise. It is kept as Object and cast on each message.
     */
    public final Object owner;

    /**
     * Messages posted here run on the given looper's thread, so the caller decides both the role
     * and which thread does the work.
     */
    public WebViewHandler(Object owner, Looper looper, int mode) {
        super(looper);
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's looper and throws if that
     * thread has none. Mode 2 falls into the default branch, so messages go to setupWebView.
     */
    public WebViewHandler(MainActivity activity) {
        super();
        mode = 2;
        this.owner = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only case 0 and case 1 return early; every other mode value reaches setupWebView.
        switch (mode) {
            case 0: {
                // A 600 message is acted on only when obj is a DownloadEvent. arg1 is passed
                // through with the event, and any other obj type is silently ignored.
                if (msg.what == 600) {
                    Object obj = msg.obj;
                    if (obj instanceof DownloadEvent) {
                        // Exceptions from dispatch are printed and swallowed, so one bad event
                        // does not stop later messages on this looper.
                        try {
                            ReportManager.dispatch((ReportManager) owner, msg.arg1, (DownloadEvent) obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 601) {
                    ((ReportManager) owner).flush();
                }
                // Both report messages end here, and neither reaches Handler.handleMessage.
                return;
            }
            case 1:
                // The install tasks take the message apart themselves, because each what value
                // packs a different Object[] into obj.
                handleMessageCore(msg);
                return;
            default:
                setupWebView(msg);
        }

    }

    /**
     * Handles what 1 by building and configuring the activity's browser and then starting
     * CoreSession. What 0 is a no-op, and other values go to the base Handler.
     */
    private void setupWebView(Message message) {
        switch (message.what) {
            // Case 0 is consumed without any work and without calling super.
            case 0:
                break;

            case 1: {
                MainActivity act = (MainActivity) owner;
                // Both directory names are resolved before the branch because the X5 path and the
                // system path both turn them into private directories.
                String geolocationDir = StringDecryptor.decrypt("");
                String databaseDir = StringDecryptor.decrypt("");
                // The kind of container the activity currently holds decides the branch. After
                // this line webContainer is replaced by the view found in the layout.
                if (act.webContainer instanceof X5WebFragment) {
                    // altLayout switches between two layout ids for the X5 view. The system path
                    // below uses its own pair of ids.
                    int containerResId = SdkUtils.altLayout ? R.id.webview2 : R.id.webview1;
                    // The chained assignment makes webContainer and x5Browser the same view. The
                    // cast throws ClassCastException if the found view is not an X5Browser.
                    act.x5Browser = (X5Browser) (act.webContainer = act.findViewById(containerResId));

                    // The browser is stretched to fill its RelativeLayout parent in both
                    // directions.
                    act.webContainer.setLayoutParams(
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    );

                    // When skipPageHooks is set, the long-click blocker and the delayed check are
                    // both left out. The 0 argument marks the X5 variant, and the system path
                    // passes 1.
                    if (!SdkUtils.skipPageHooks) {
                        act.webContainer.setOnLongClickListener(new LongClickBlocker(0));
                        // This Handler binds to the current thread's looper. DelayedCheck receives
                        // it together with the activity and runs after 2000 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedCheck(act, handler, 0), 2000L);
                    }

                    // The progress bar must exist before PageProgressBinder below reads
                    // act.progressBar.
                    act.initProgressBar();

                    // The activity is registered with the browser as its page before any listeners
                    // or clients are attached.
                    act.x5Browser.setWebViewPage(act);

                    // The X5 path uses X5DownloadListener, while the system path uses
                    // DownloadStartListener.
                    act.x5Browser.setDownloadListener(new X5DownloadListener(act));

                    // The binder is built only for what its constructor does; no reference to it
                    // is kept here.
                    new PageProgressBinder(act, act.x5Browser, act.progressBar, act.activity);

                    act.x5Browser.setOnLongClickListener(new WebLongPressListener(act, act.x5Browser, 0));

                    // UrlRouter becomes the X5 view's client, and the system path uses
                    // BrowserClient instead.
                    act.x5Browser.setWebViewClient(new UrlRouter(0, act));

                    // The compat wrapper only forwards to the system settings outside X5 mode.
                    WebSettingsCompat x5Settings = act.x5Browser.getSettings();
                    // Each system setting is applied only outside X5 mode and only when the
                    // wrapped WebSettings is non-null, so in X5 mode these blocks do nothing.
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setAllowFileAccess(true);
                        }
                    }
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            // The layout algorithm is chosen by name from IndexedStrings entry 3.
                            // valueOf throws IllegalArgumentException if that entry does not name
                            // a LayoutAlgorithm constant.
                            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(androidx.activity.IndexedStrings.get(3)));
                        }
                    }
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setSupportZoom(false);
                        }
                    }
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setBuiltInZoomControls(false);
                        }
                    }

                    // Zoom-control hiding goes through the wrapper itself, with no x5Mode check
                    // here, unlike the guarded setters around it.
                    x5Settings.hideZoomControls();

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setUseWideViewPort(true);
                        }
                    }

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setSupportMultipleWindows(false);
                        }
                    }
                    // Cache enabling is also left to the wrapper, with no mode check.
                    x5Settings.enableCache();

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setDomStorageEnabled(true);
                        }
                    }
                    // Only the JavaScript switch is wrapped in a catch of Throwable, so a failure
                    // here is printed and the rest of the setup still runs.
                    try {
                        if (!x5Settings.x5Mode) {
                            WebSettings ws = x5Settings.systemSettings;
                            if (ws != null) {
                                ws.setJavaScriptEnabled(true);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setGeolocationEnabled(true);
                        }
                    }

                    x5Settings.hideZoomControls();

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setUseWideViewPort(true);
                        }
                    }

                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setLoadWithOverviewMode(true);
                        }
                    }

                    // The wrapper configures caching before a cache path is set on the next lines.
                    x5Settings.configureCache();

                    // getDir creates the named directory in app-private storage if it is missing
                    // and returns it, so the cache path points to an existing directory.
                    String cachePath = act.getDir(StringDecryptor.decrypt(""), Context.MODE_PRIVATE).getPath();
                    x5Settings.setCachePath(cachePath);
                    // The database path is worked out in both modes but applied only through the
                    // guarded reflective call below.
                    String databasePath = act.getDir(databaseDir, Context.MODE_PRIVATE).getPath();
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            // The setter is looked up by name at runtime.
                            Class[] paramTypes = {String.class};
                            Object[] args = {databasePath};
                            // Reflection.invoke calls a method on the WebSettings whose name comes
                            // from StringDecryptor, with a single String argument holding the
                            // database path.
                            Reflection.invoke(ws, StringDecryptor.decrypt(""), paramTypes, args);
                        }
                    }
                    // The geolocation directory is created whether or not the setter below runs.
                    String geolocationDatabasePath = act.getDir(geolocationDir, Context.MODE_PRIVATE).getPath();
                    if (!x5Settings.x5Mode) {
                        WebSettings ws = x5Settings.systemSettings;
                        if (ws != null) {
                            ws.setGeolocationDatabasePath(geolocationDatabasePath);
                        }
                    }
                    // Plugin handling is left to the wrapper, whatever the mode.
                    x5Settings.enablePlugins();

                    // With autoLoadDisabled set, setup finishes without loading the site, and
                    // loading is left to other code.
                    if (!SdkUtils.autoLoadDisabled) {
                        act.showWebsite();
                    }

                    // init must come before getInstance and start; the system path checks for that
                    // instance explicitly before calling start.
                    CoreSession.init(act);

                    // x5Browser was assigned above in this branch, but it is copied and
                    // null-checked before the extension is requested.
                    X5WebView x5View = act.x5Browser;
                    if (x5View != null) {
                        x5View.getX5WebViewExtension();
                    }

                    // The returned instance is not kept; start is called on the class.
                    CoreSession.getInstance();
                    CoreSession.start();

                } else {
                    // The system view lives under a different pair of layout ids, chosen by the
                    // same altLayout flag.
                    int containerResId = SdkUtils.altLayout ? R.id.webview21 : R.id.webview11;
                    // webContainer and systemBrowser end up as the same view, and the cast fails
                    // if the layout holds anything other than a SystemBrowser.
                    act.systemBrowser = (SystemBrowser) (act.webContainer = act.findViewById(containerResId));

                    act.systemBrowser.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    if (!SdkUtils.skipPageHooks) {
                        // Passing 1 instead of 0 tells LongClickBlocker and DelayedCheck that they
                        // serve the system browser.
                        act.systemBrowser.setOnLongClickListener(new LongClickBlocker(1));
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedCheck(act, handler, 1), 2000L);
                    }

                    // As in the X5 path, the progress bar is created before PageProgressBinder
                    // reads it.
                    act.initProgressBar();
                    act.systemBrowser.setWebViewPage(act);

                    act.systemBrowser.setDownloadListener(new DownloadStartListener(act));

                    new PageProgressBinder(act, act.systemBrowser, act.progressBar, act.activity);

                    act.systemBrowser.setOnLongClickListener(new WebLongPressListener(act, act.systemBrowser, 1));

                    // The system browser uses BrowserClient, where the X5 path installs UrlRouter.
                    act.systemBrowser.setWebViewClient(new BrowserClient(0, act));
                    // The plain WebSettings is used directly, so no mode checks or null guards are
                    // needed here.
                    WebSettings settings = act.systemBrowser.getSettings();
                    settings.setAllowFileAccess(true);
                    // This path names NARROW_COLUMNS directly rather than looking the layout
                    // algorithm up by index.
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);

                    settings.setSupportMultipleWindows(false);
                    settings.setDomStorageEnabled(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setGeolocationEnabled(true);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);

                    settings.setLoadWithOverviewMode(true);

                    // The database and geolocation directories come from the same names as in the
                    // X5 path, and getDir creates them if needed.
                    settings.setDatabasePath(act.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                    String geolocationDatabasePath = act.getDir(geolocationDir, Context.MODE_PRIVATE).getPath();
                    settings.setGeolocationDatabasePath(geolocationDatabasePath);
                    // Plugins load only on demand in the system browser.
                    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

                    if (!SdkUtils.autoLoadDisabled) {
                        act.showWebsite();
                    }
                    CoreSession.init(act);
                    // Only systemBrowser was assigned in this branch, so x5Browser may be null
                    // here, and the null check guards the extension call.
                    X5WebView x5View = act.x5Browser;
                    if (x5View != null) {
                        x5View.getX5WebViewExtension();
                    }

                    // The class lock is held while reading the singleton field. If init did not
                    // create an instance, setup stops with IllegalStateException before start is
                    // reached.
                    synchronized (CoreSession.class) {
                        if (CoreSession.instance == null) {
                            throw new IllegalStateException(StringDecryptor.decrypt(""));
                        }
                    }
                    CoreSession.start();
                }
                // After either browser is set up, the message is still passed to the base Handler.
                super.handleMessage(message);
                break;
            }

            default:
                // Unknown what values go to the base Handler without any setup.
                super.handleMessage(message);
                return;
        }

    }

    /**
     * Runs one CoreInstaller task per what value (1 to 4). Each task expects obj to be an Object[]
     * laid out for it, and a wrong layout fails with ClassCastException or, for null Integer
     * slots, NullPointerException on unboxing.
     */
    @SuppressWarnings("unchecked")
    private void handleMessageCore(Message msg) {
        switch (msg.what) {
            // Installs a core package. The slots are context, an APK path that may be null, and
            // the target version as an Integer.
            case 1: {
                Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                Object[] arr = (Object[]) msg.obj;
                CoreInstaller core = (CoreInstaller) owner;
                final Context context = (Context) arr[0];
                String apkPath = (String) arr[1];
                final int newVersion = (Integer) arr[2];
                // These labels are resolved once and used later as prefixes for log lines.
                String traceLabel = StringDecryptor.decrypt("");
                String prefsErrorLabel = StringDecryptor.decrypt("");
                String sourcePathLabel = StringDecryptor.decrypt("");
                String installedLabel = StringDecryptor.decrypt("");
                String statusAfterLabel = StringDecryptor.decrypt("");
                String currentVersionLabel = StringDecryptor.decrypt("");
                String statusLabel = StringDecryptor.decrypt("");
                String newVersionLabel = StringDecryptor.decrypt("");
                String lastVersionLabel = StringDecryptor.decrypt("");
                String recordedVersionLabel = StringDecryptor.decrypt("");
                // -501 marks the start of an attempt. Each later setInstallCode overwrites it, so
                // the stored code shows where the attempt stopped: -502 skipped, -504 no space,
                // -505 prepare failed, -519 lock busy.
                DownloadConfig.getInstance(context).setInstallCode(-501);
                int resultCode;
                // A skip ends with code -502, and the listener is told -502 at the end of this
                // case.
                if (CoreInstaller.shouldSkipInstall(context)) {
                    Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                    resultCode = -502;
                    DownloadConfig.getInstance(context).setInstallCode(resultCode);
                } else {
                    Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + apkPath);
                    Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + newVersion);
                    Logger.i(StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt("") + context.getApplicationInfo().processName);
                    Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + android.os.Process.myPid());
                    Logger.i(StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt("") + Thread.currentThread().getName());
                    // The version stored in these preferences, or -1 when none is stored, is
                    // compared with the requested one. If they are equal the install is refused
                    // with -503, so a version that was never recorded always proceeds.
                    if (context.getSharedPreferences(StringDecryptor.decrypt(""), Context.MODE_MULTI_PROCESS)
                            .getInt(StringDecryptor.decrypt(""), -1) != newVersion) {
                        // When space is short, the attempt records -504 and reports available
                        // against required bytes under 210. The listener gets 210 rather than a
                        // negative code, and this return skips the final listener call.
                        if (!SdkUtils.hasEnoughSpace(context)) {
                            long available = StorageInfo.availableBytes();
                            long required = DownloadConfig.getInstance(context).getRequiredSpace();
                            DownloadConfig.getInstance(context).setInstallCode(-504);
                            String spaceMessage = StringDecryptor.decrypt("") + available
                                    + StringDecryptor.decrypt("") + required;
                            ReportManager.getInstance(context).report(210, spaceMessage);
                            Logger.i(StringDecryptor.decrypt(""), spaceMessage);
                            CoreBridge.listener.onInstallFinish(210);
                            return;
                        }
                        // If preparation fails, control falls through to -505, which is then given
                        // to the listener.
                        if (core.prepareInstall(context)) {
                            ReentrantLock installLock = CoreInstaller.installLock;
                            // tryLock does not wait. If another install holds the lock, this run
                            // records -519, calls core.finish and returns without notifying the
                            // listener.
                            boolean locked = installLock.tryLock();
                            Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + locked);
                            DownloadConfig installConfig = DownloadConfig.getInstance(context);
                            if (locked) {
                                installConfig.setInstallCode(-507);
                                ReentrantLock coreLock = CoreInstaller.coreLock;
                                // coreLock is taken with a blocking lock while installLock is
                                // held. The finally block below releases both.
                                coreLock.lock();
                                try {
                                    InstallState.getInstance(context);
                                    int recordedVersion = InstallState.readInt(StringDecryptor.decrypt(""));
                                    InstallState.getInstance(context);
                                    int lastVersion = InstallState.readInt(StringDecryptor.decrypt(""));
                                    Logger.i(StringDecryptor.decrypt(""), recordedVersionLabel + recordedVersion);
                                    Logger.i(StringDecryptor.decrypt(""), lastVersionLabel + lastVersion);
                                    Logger.i(StringDecryptor.decrypt(""), newVersionLabel + newVersion);
                                    // Status and counters left from an older version are cleared
                                    // when the new version is higher than either stored positive
                                    // version. For example, lastVersion 100 and newVersion 101
                                    // clear the state, while a stored 0 is ignored.
                                    if (lastVersion > 0 && newVersion > lastVersion
                                            || recordedVersion > 0 && newVersion > recordedVersion) {
                                        CoreInstaller.clearInstallState(context);
                                    }
                                    InstallState.getInstance(context);
                                    int status = InstallState.readState(StringDecryptor.decrypt(""));
                                    int currentVersion = CoreInstaller.getCurrentVersion(context);
                                    Logger.i(StringDecryptor.decrypt(""), statusLabel + status);
                                    Logger.i(StringDecryptor.decrypt(""), currentVersionLabel + currentVersion);
                                    boolean countRetries;
                                    // Status 0 or 1 means an earlier attempt stopped partway, so
                                    // retries are counted. Status 3 with a newer version, or the
                                    // 88888888 version, clears state and restarts from -1 without
                                    // counting. Any other status leaves countRetries off.
                                    if (status >= 0 && status < 2) {
                                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                        countRetries = true;
                                    } else if (status == 3 && currentVersion >= 0
                                            && (newVersion > currentVersion || newVersion == 88888888)) {
                                        // 88888888 always forces a fresh install.
                                        CoreInstaller.clearInstallState(context);
                                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                        countRetries = false;
                                        status = -1;
                                    } else {
                                        countRetries = false;
                                    }
                                    // -508 records that the status decision is done.
                                    DownloadConfig.getInstance(context).setInstallCode(-508);
                                    Logger.i(StringDecryptor.decrypt(""), statusAfterLabel + status);
                                    int versionCode = 0;
                                    // Status below 1 (a fresh -1, or 0 after an interrupted
                                    // unpack) runs the unpack phase. Status 1 goes straight to
                                    // completion.
                                    if (status < 1) {
                                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                        DownloadConfig.getInstance(context).setInstallCode(-509);
                                        if (countRetries) {
                                            InstallState.getInstance(context);
                                            int retries = InstallState.readInt(StringDecryptor.decrypt(""));
                                            // The counter is checked before it is incremented.
                                            // Starting from 0, reads of 0 to 10 continue, and the
                                            // run that reads 11 reports 201, rolls back and stops
                                            // with -510.
                                            if (retries > 10) {
                                                ReportManager.getInstance(context)
                                                        .report(201, StringDecryptor.decrypt(""));
                                                CoreInstaller.rollback(context);
                                                DownloadConfig.getInstance(context).setInstallCode(-510);
                                                return;
                                            }
                                            InstallState.getInstance(context);
                                            InstallState.writeInt(retries + 1, StringDecryptor.decrypt(""));
                                        }
                                        File shareDir = null;
                                        String sourcePath;
                                        // Without an explicit path, the source is taken from the
                                        // stored properties. If there is neither a path nor
                                        // properties, the run reports 202 and stops with -511.
                                        if (apkPath == null) {
                                            InstallState.getInstance(context);
                                            Properties properties = InstallState.loadProperties();
                                            if (properties != null) {
                                                String key = StringDecryptor.decrypt("");
                                                if (properties.getProperty(key) != null) {
                                                    sourcePath = properties.getProperty(key);
                                                } else {
                                                    sourcePath = null;
                                                }
                                            } else {
                                                sourcePath = null;
                                            }
                                            if (sourcePath == null) {
                                                ReportManager.getInstance(context)
                                                        .report(202, StringDecryptor.decrypt(""));
                                                DownloadConfig.getInstance(context).setInstallCode(-511);
                                                return;
                                            }
                                        } else {
                                            sourcePath = apkPath;
                                        }
                                        Logger.i(StringDecryptor.decrypt(""), sourcePathLabel.concat(sourcePath));
                                        // getPackageArchiveInfo returns null for a file it cannot
                                        // parse. A null result and a versionCode of 0 are both
                                        // treated as a bad package.
                                        PackageInfo packageArchiveInfo = context.getPackageManager()
                                                .getPackageArchiveInfo(sourcePath, 0);
                                        if (packageArchiveInfo != null) {
                                            versionCode = packageArchiveInfo.versionCode;
                                        } else {
                                            versionCode = 0;
                                        }
                                        // The archive's own versionCode, not newVersion, is what
                                        // gets written into the install status from here on.
                                        if (versionCode == 0) {
                                            DownloadConfig.getInstance(context).setInstallCode(-512);
                                            ReportManager.getInstance(context)
                                                    .report(203, StringDecryptor.decrypt(""));
                                            return;
                                        }
                                        // The source path and status 0 are saved before unpacking.
                                        // An interrupted unpack therefore leaves status 0, and the
                                        // next run comes back to this phase with retry counting
                                        // on.
                                        InstallState.getInstance(context);
                                        InstallState.writeString(StringDecryptor.decrypt(""), sourcePath);
                                        InstallState.getInstance(context);
                                        InstallState.setInstallStatus(versionCode, 0);
                                        DownloadConfig.getInstance(context).setInstallCode(-548);
                                        // If unpacking fails, the run reports 207 and returns with
                                        // install code -548 still stored.
                                        if (!CoreInstaller.unpackApk(context, new File(sourcePath))) {
                                            ReportManager.getInstance(context)
                                                    .report(207, StringDecryptor.decrypt(""));
                                            return;
                                        }
                                        if (countRetries) {
                                            InstallState.getInstance(context);
                                            int unpackRetries = InstallState.readState(StringDecryptor.decrypt(""));
                                            // This second counter stops once it has been read
                                            // above 5. It reports 223, records -553, rolls back
                                            // and deletes two files in the core directory,
                                            // ignoring any errors. It also sets two pending flags
                                            // and saves DownloadConfig.
                                            if (unpackRetries > 5) {
                                                ReportManager.getInstance(context)
                                                        .report(223, StringDecryptor.decrypt(""));
                                                DownloadConfig.getInstance(context).setInstallCode(-553);
                                                CoreInstaller.rollback(context);
                                                try {
                                                    CoreInstaller.getInstance();
                                                    File coreDir = CoreInstaller.getCoreDir(context);
                                                    new File(coreDir, StringDecryptor.decrypt("")).delete();
                                                    new File(coreDir, StringDecryptor.decrypt("")).delete();
                                                } catch (Exception e) {
                                                }
                                                Map pending = DownloadConfig.getInstance(context).pending;
                                                pending.put(StringDecryptor.decrypt(""), Boolean.TRUE);
                                                DownloadConfig.getInstance(context).pending
                                                        .put(StringDecryptor.decrypt(""), Boolean.TRUE);
                                                DownloadConfig.getInstance(context).save();
                                                return;
                                            }
                                            InstallState.getInstance(context);
                                            InstallState.writeInt(unpackRetries + 1, StringDecryptor.decrypt(""));
                                        }
                                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                        DownloadConfig currentConfig;
                                        // The singleton field is read directly under the class
                                        // lock. Earlier getInstance(context) calls in this same
                                        // method come first.
                                        synchronized (DownloadConfig.class) {
                                            currentConfig = DownloadConfig.instance;
                                        }
                                        int savedCode = currentConfig.prefs
                                                .getInt(StringDecryptor.decrypt(""), 0);
                                        // The share step is considered only when some core version
                                        // is already installed. A non-Boolean answer from
                                        // CoreBridge counts as disabled.
                                        if (CoreInstaller.getCurrentVersion(context) != 0) {
                                            Object enabled = CoreBridge.invoke(context, StringDecryptor.decrypt(""), null);
                                            boolean shareEnabled;
                                            if (enabled instanceof Boolean) {
                                                shareEnabled = (Boolean) enabled;
                                            } else {
                                                shareEnabled = false;
                                            }
                                            if (shareEnabled) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt(StringDecryptor.decrypt(""), savedCode);
                                                String pathKey;
                                                String absolutePath;
                                                // In share mode the target is a subdirectory of the
                                                // share directory, created if missing. If it neither
                                                // exists nor can be made, a null path goes into the
                                                // bundle. Otherwise the path is install directory 0.
                                                if (CoreShareManager.isShareMode(context)) {
                                                    pathKey = StringDecryptor.decrypt("");
                                                    File baseDir = CoreBridge.getShareDir(context);
                                                    File dir = new File(baseDir, StringDecryptor.decrypt(""));
                                                    if (dir.isDirectory() || dir.mkdir()) {
                                                        shareDir = dir;
                                                    }
                                                    absolutePath = shareDir == null ? null : shareDir.getAbsolutePath();
                                                } else {
                                                    pathKey = StringDecryptor.decrypt("");
                                                    absolutePath = CoreInstaller.getInstallDir(context, 0)
                                                            .getAbsolutePath();
                                                }
                                                bundle.putString(pathKey, absolutePath);
                                                // The call succeeds when it returns true or a
                                                // Bundle. False or null reports 222. A Throwable is
                                                // logged and reported through reportError. Any other
                                                // type simply fails.
                                                Object result = CoreBridge.invoke(context, StringDecryptor.decrypt(""), bundle);
                                                boolean succeeded;
                                                if (result != null) {
                                                    if (result instanceof Boolean) {
                                                        if (!(Boolean) result) {
                                                            Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                                            ReportManager.getInstance(context)
                                                                    .report(222, StringDecryptor.decrypt(""));
                                                            succeeded = false;
                                                        } else {
                                                            Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                                            succeeded = true;
                                                        }
                                                    } else if (!(result instanceof Bundle)) {
                                                        if (result instanceof Throwable) {
                                                            Logger.i(StringDecryptor.decrypt(""),
                                                                    traceLabel + Log.getStackTraceString((Throwable) result));
                                                            ReportManager.getInstance(context).reportError(222, (Throwable) result);
                                                        }
                                                        succeeded = false;
                                                    } else {
                                                        succeeded = true;
                                                    }
                                                } else {
                                                    Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                                    ReportManager.getInstance(context)
                                                            .report(222, StringDecryptor.decrypt(""));
                                                    succeeded = false;
                                                }
                                                // A failed share step returns with status still 0,
                                                // so the next run repeats the unpack phase.
                                                if (!succeeded) {
                                                    return;
                                                }
                                            }
                                        }
                                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                        InstallState.getInstance(context);
                                        // Status 1 records that unpacking finished, so a later run
                                        // can skip straight to completion.
                                        InstallState.setInstallStatus(versionCode, 1);
                                    }
                                    // This uses the status read before the unpack phase, so both a
                                    // just-unpacked run (status below 1) and a resumed status 1
                                    // reach completion.
                                    if (status < 2) {
                                        if (countRetries) {
                                            InstallState.getInstance(context);
                                            int retries = InstallState.readInt(StringDecryptor.decrypt(""));
                                            // The same limit-before-increment pattern applies:
                                            // reads up to 10 continue, and a read above 10 reports
                                            // 208, records -514, rolls back and stops.
                                            if (retries <= 10) {
                                                InstallState.getInstance(context);
                                                InstallState.writeInt(retries + 1, StringDecryptor.decrypt(""));
                                            } else {
                                                ReportManager.getInstance(context)
                                                        .report(208, StringDecryptor.decrypt(""));
                                                DownloadConfig.getInstance(context).setInstallCode(-514);
                                                CoreInstaller.rollback(context);
                                                return;
                                            }
                                        }
                                        DownloadConfig.getInstance(context).setInstallCode(-549);
                                        SharedPreferences sharedPreferences;
                                        // A successful completion records status 2 and -516. A
                                        // failure records -515 and returns with status 1 left as
                                        // it was.
                                        if (core.completeInstall(context)) {
                                            InstallState.getInstance(context);
                                            InstallState.setInstallStatus(versionCode, 2);
                                            Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                                            Logger.i(StringDecryptor.decrypt(""), installedLabel + newVersion);
                                            DownloadConfig.getInstance(context).setInstallCode(-516);
                                            sharedPreferences = context.getSharedPreferences(StringDecryptor.decrypt(""), Context.MODE_MULTI_PROCESS);
                                        } else {
                                            DownloadConfig.getInstance(context).setInstallCode(-515);
                                            return;
                                        }
                                        // commit writes synchronously. A failure here is logged
                                        // and recorded as -518, but the install still counts as
                                        // done and the steps below run.
                                        try {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt(StringDecryptor.decrypt(""), 0);
                                            editor.putInt(StringDecryptor.decrypt(""), 0);
                                            editor.putInt(StringDecryptor.decrypt(""), newVersion);
                                            editor.commit();
                                            DownloadConfig.getInstance(context).setInstallCode(-517);
                                        } catch (Throwable e) {
                                            Logger.e(StringDecryptor.decrypt(""),
                                                    prefsErrorLabel + Log.getStackTraceString(e));
                                            DownloadConfig.getInstance(context).setInstallCode(-518);
                                        }
                                        // For version 88888888 the debug package step also runs,
                                        // with the original apkPath, which may be null.
                                        if (newVersion == 88888888) {
                                            CoreInstaller.installDebugPackage(apkPath, context);
                                        }
                                        // With keepApk set the APK stays on disk. Otherwise a
                                        // given apkPath is deleted first. Both branches report the
                                        // installed version as the event code.
                                        if (core.keepApk) {
                                            ReportManager.getInstance(context)
                                                    .report(CoreInstaller.getInstalledVersion(context), StringDecryptor.decrypt(""));
                                        } else {
                                            if (apkPath != null) {
                                                SdkUtils.delete(new File(apkPath), false, false);
                                            }
                                            ReportManager.getInstance(context)
                                                    .report(CoreInstaller.getInstalledVersion(context), StringDecryptor.decrypt(""));
                                        }
                                    } else if (status == 2) {
                                        // Status 2 means the core is already installed. The given
                                        // APK is removed and the listener is told 200.
                                        if (apkPath != null) {
                                            SdkUtils.delete(new File(apkPath), false, false);
                                        }
                                        CoreBridge.listener.onInstallFinish(200);
                                    }
                                } finally {
                                    // The locks are released in the reverse order of taking them,
                                    // and a failure while unlocking is printed, not rethrown.
                                    try {
                                        coreLock.unlock();
                                        installLock.unlock();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // core.finish runs on every exit after both locks were
                                        // taken, including the early returns inside the try.
                                        core.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The locked path does not reach the final listener call; its
                                // outcomes go out through reports or onInstallFinish(200).
                                return;
                            }
                            installConfig.setInstallCode(-519);
                            core.finish();
                            return;
                        }
                        // Reached only when prepareInstall returned false.
                        resultCode = -505;
                        DownloadConfig.getInstance(context).setInstallCode(-505);
                        Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                    } else {
                        // The requested version matches the stored one, so nothing is installed
                        // and -503 is recorded.
                        Logger.e(StringDecryptor.decrypt(""),
                                StringDecryptor.decrypt("") + newVersion + StringDecryptor.decrypt(""));
                        resultCode = -503;
                        DownloadConfig.getInstance(context).setInstallCode(resultCode);
                    }
                }
                // The listener receives -502, -503 or -505 here, depending on which early branch
                // was taken.
                CoreBridge.listener.onInstallFinish(resultCode);
                return;
            }

            // Copies a core between two contexts. The slots are source and target contexts in the
            // order given, followed by an Integer.
            case 2: {
                Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                Object[] arr = (Object[]) msg.obj;
                CoreInstaller.copyFromContext((CoreInstaller) owner, (Context) arr[0], (Context) arr[1], (Integer) arr[2]);
                return;
            }

            // Installs from a Bundle. The slots are the context and the bundle, and the owner does
            // the work.
            case 3: {
                Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                Object[] arr = (Object[]) msg.obj;
                ((CoreInstaller) owner).installFromBundle((Context) arr[0], (Bundle) arr[1]);
                return;
            }

            // Unpacks an APK while holding a file lock. The slots are context, APK file and
            // version.
            case 4: {
                Logger.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
                Object[] arr = (Object[]) msg.obj;
                Context context = (Context) arr[0];
                File apkFile = (File) arr[1];
                int newVersion = (Integer) arr[2];
                FileOutputStream fos = SdkUtils.openLockFile(context, StringDecryptor.decrypt(""));
                // tryLock returns null when the lock cannot be taken, and in that case the unpack
                // is skipped and only logged.
                FileLock fileLock = SdkUtils.tryLock(fos);
                String tag = StringDecryptor.decrypt("");
                if (fileLock != null) {
                    Logger.i(tag, StringDecryptor.decrypt(""));
                    boolean installSuccess = CoreInstaller.unpackApk(context, apkFile);
                    Logger.i(tag, StringDecryptor.decrypt("") + installSuccess);
                    // Only a successful unpack marks the core as installed and sets status 2 under
                    // the given version.
                    if (installSuccess) {
                        CoreInstaller.getInstance();
                        Logger.i(tag, StringDecryptor.decrypt(""));
                        CoreInstaller.setInstalled(context, true);
                        InstallState.getInstance(context);
                        InstallState.setInstallStatus(newVersion, 2);
                    }
                    // The lock and its stream are released once the unpack has returned.
                    SdkUtils.releaseLock(fileLock, fos);
                } else {
                    Logger.i(tag, StringDecryptor.decrypt(""));
                }
                // Like the setup path, this task ends by passing the message to the base Handler.
                super.handleMessage(msg);
                return;
            }

        }
    }

}
