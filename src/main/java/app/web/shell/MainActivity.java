/*
 * Runs a web shell activity that shows a site in one of two browser back ends: an X5-based
 * container or a system WebView. Which one is used depends on whether webContainer is an
 * X5WebFragment, and navigation, loading, file-chooser results and teardown all branch on that
 * check. onCreate picks a home URL from AppConfig, appends a hashed device value, sets the status
 * bar colour and text shade, wires listeners by numeric codes, and may run notice, auto-download
 * and licence checks and a welcome/legal screen before showWebsite shows the page. Upload
 * callbacks are pending state that must be delivered once and then nulled, and EventBus messages
 * with numeric codes trigger URL loads or a countdown.
 */
package app.web.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;

import common.AppConfig;
import common.DialogHelper;
import common.LicenseUtils;

import com.umeng.commonsdk.UMConfigure;

import dialog.AppDialog;
import dialog.DialogBuilder;
import dialog.DialogParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import listener.HandlerTask;
import listener.SearchFocusListener;
import listener.SearchTextWatcher;
import listener.SearchTouchListener;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import webshell.res.R;

import permission.PermissionCompat;

import org.greenrobot.eventbus.ThreadMode;

import graphics.ColorUtils;

import prefs.PrefsConstants;

import support.ConfigStore;
import support.EventMessage;
import support.NegativeListener;
import support.PositiveListener;
import support.SplashThread;

import task.LoadTask;

import eventbus.EventBus;
import eventbus.Subscribe;

import app.web.shell.fragment.X5WebFragment;
import app.web.shell.browser.SystemBrowser;
import app.web.shell.browser.X5Browser;

import ui.ClickListener;
import app.webview.ConfirmDialog;
import app.webview.DismissClickListener;
import ui.DialogClickListener;
import ui.MenuListener;
import ui.RefreshHandler;
import app.webview.SearchKeyListener;
import ui.WelcomeCountDown;

import webview.FileChooserCallback;
import webview.FileChooserCallbackImpl;
import app.webview2.WebViewHandler;
import webview.X5Controller;

import law.LawDialogListener;

/**
 * Fields are public, and every listener, task and handler built in this class is given this
 * activity as an argument.
 */
public class MainActivity extends Activity {

    /**
     * Set to this at the start of onCreate and null before that; handleExit and setFullscreen read
     * it, so they must run only after onCreate.
     */
    public MainActivity activity;

    /**
     * Static, so it is shared by all instances and survives recreation. Because it starts at
     * class-load time, a back press less than 2000 ms after loading takes the exit branch of
     * handleExit at once.
     */
    public static long lastExitTime = System.currentTimeMillis();

    /**
     * Shares the application's handler rather than creating a new one.
     */
    public final Handler uiHandler = MainApplication.handler;

    /**
     * Filled in onCreate with the chosen home URL plus a query parameter and a ten-character hex
     * device digest; showWebsite loads it when initialUrl is null.
     */
    public String currentUrl = "";
    /**
     * Holds the welcome screen; shown or hidden in onCreate by AppConfig.welcomeEnabled, and
     * hidden by showWebsite.
     */
    public ViewGroup welcomeDiv;
    public LinearLayout websiteDiv;
    /**
     * Parsed from the launching intent's data in onCreate; when non-null it takes priority over
     * currentUrl in showWebsite.
     */
    public URL initialUrl = null;
    /**
     * Nav button alpha is set by updateNavButtons; the other buttons get ClickListener codes in
     * onCreate.
     */
    public ImageButton backButton, forwardButton, exitButton, homeButton, moreButton;
    public ImageView qrIcon;
    public EditText searchText;


    // 添加ProgressBar引用
    public ProgressBar progressBar = null;
    /**
     * These welcome and legal views are looked up only when AppConfig.welcomeEnabled is true, so
     * they stay null otherwise.
     */
    public WebView welcomeWebView;
    public FrameLayout lawLayer;
    public FrameLayout websiteLayer;
    public TextView counterText;

    // 下载UI组件
    public TextView downloadInfoLabel;
    /**
     * Looked up in onCreate for every configuration, after the early return for a brought-to-front
     * launch.
     */
    public Button downloadAddButton, pauseButton, cancelButton;
    public View downloadPanel;

    // 权限对话框
    public AppDialog permissionDialog;

    // 文件选择相关
    public Uri cameraUri;
    /**
     * Pending X5 upload callback; cast to FileChooserCallbackImpl when used, and set to null after
     * a single delivery so a result is never sent twice.
     */
    public FileChooserCallback uploadCallback;
    /**
     * Pending upload callback for the system WebView path; the same deliver-once-then-null rule
     * applies.
     */
    public ValueCallback legacyUploadCallback;

    // WebView容器相关
    public ViewGroup webContainer;
    /**
     * Only one of the two browsers is used, chosen by whether webContainer is an X5WebFragment;
     * both are read without null checks in several methods.
     */
    public X5Browser x5Browser;
    public SystemBrowser systemBrowser;

    /**
     * Gets message 1 ten milliseconds after onCreate; onDestroy removes all pending messages so
     * none reach a destroyed activity.
     */
    public final WebViewHandler delayHandler = new WebViewHandler(this);

    /**
     * Two strings produced by StringDecryptor at class load.
     */
    public static final String[] sPairs = {StringDecryptor.decrypt(""), StringDecryptor.decrypt("")};

    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1.
     */
    public boolean permissionGranted = false;


    /**
     * Returns true when url starts with any of four prefixes from StringDecryptor. url must be
     * non-null, or startsWith throws NullPointerException.
     */
    public static boolean isSpecialScheme(MainActivity activity, String url) {
        return (
                url.startsWith(StringDecryptor.decrypt("")) ||
                        url.startsWith(StringDecryptor.decrypt("")) ||
                        url.startsWith(StringDecryptor.decrypt("")) ||
                        url.startsWith(StringDecryptor.decrypt(""))
        );
    }

    /**
     * Opens url through another app instead of the WebView. Any exception, including a parse
     * failure or no matching activity, is only logged.
     */
    public static void openExternalUrl(MainActivity activity, String url) {
        try {
            Intent intent = null;
            PackageManager packageManager = activity.getPackageManager();
            // URI_INTENT_SCHEME parses an intent-style URI into a full Intent, including its
            // extras and action; a malformed string throws URISyntaxException, which the catch
            // below handles.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector means the system picks the target from action,
            // data and categories, not from an explicit class written in the URL.
            intent.setComponent(null);
            intent.setSelector(null);
            // resolveActivity returns null when no installed activity matches, so a fallback
            // intent is built from the raw url.
            if (packageManager.resolveActivity(intent, 0) == null) {
                // Chooses between two fallback forms by a substring test: one sets the data after
                // building with an action, the other passes the data to the constructor.
                if (url.contains(StringDecryptor.decrypt(""))) {
                    intent = new Intent(StringDecryptor.decrypt(""));
                    intent.setData(Uri.parse(url));
                } else {
                    intent = new Intent(StringDecryptor.decrypt(""), Uri.parse(url));
                }
            }

            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
    }

    /**
     * Launches url in an installed app whose label matches one of three substrings; if none
     * matches, it falls back to a chooser. If nothing can handle the intent, nothing happens.
     */
    public static void openInBrowserApp(MainActivity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();

        Intent intent = new Intent(StringDecryptor.decrypt(""), null);
        intent.addCategory(StringDecryptor.decrypt(""));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones a plain startActivity could reach.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Despite its name, this value is passed to setAction below, so it is the action of the
        // launch intent.
        String browserPackageName = StringDecryptor.decrypt("");

        if (activities != null && activities.size() > 0) {
            for (ResolveInfo info : activities) {
                // Locale.ROOT keeps the lowercasing independent of the device language, so the
                // substring tests behave the same everywhere.
                String appName = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);

                // Skips any app whose label contains none of the three substrings.
                if (!appName.contains(StringDecryptor.decrypt("")) &&
                        !appName.contains(StringDecryptor.decrypt("")) &&
                        !appName.contains(StringDecryptor.decrypt("")))
                    continue;

                Intent intent2 = new Intent();
                intent2.setAction(browserPackageName);
                intent2.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                // setClassName makes the intent explicit, so the matched app opens directly with
                // no chooser.
                intent2.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(intent2);
                // Returns after the first match, so at most one app is launched.
                return;
            }
        }

        // No label matched: a generic intent with the same action and data is offered through a
        // chooser titled from R.string.okk0, but only if some activity resolves it.
        Intent intent2 = new Intent();
        intent2.setAction(browserPackageName);
        intent2.setData(Uri.parse(url));
        if (intent2.resolveActivity(activity.getPackageManager()) != null) {
            intent2.resolveActivity(activity.getPackageManager());
            Intent chooser = Intent.createChooser(intent2, activity.getString(R.string.okk0));
            activity.startActivity(chooser);
        }
    }


    // 导航按钮更新函数
    public final void updateNavButtons() {
        // Sets the back and forward buttons to alpha 255 when history allows the move and 120
        // (dimmed) otherwise. In the X5 branch a destroyed controller makes this throw
        // NullPointerException, so it must run only while the X5 view is alive.
        if(webContainer instanceof X5WebFragment) {
            if (x5Browser.canGoBack())
                backButton.setAlpha(255);
            else
                backButton.setAlpha(120);

            X5Controller controller = x5Browser;
            if (controller.destroyed) {
                throw null;
            }
            if (controller.webView.canGoForward())
                forwardButton.setAlpha(255);
            else
                forwardButton.setAlpha(120);
        }else {
            // The system branch asks systemBrowser directly for both directions.
            if (systemBrowser.canGoBack())
                backButton.setAlpha(255);
            else
                backButton.setAlpha(120);

            if (systemBrowser.canGoForward())
                forwardButton.setAlpha(255);
            else
                forwardButton.setAlpha(120);
        }
    }


    public final boolean checkStoragePermission() {
        // Reset first, so the method returns true only when the current check passes; while a
        // dialog is showing it returns false.
        permissionGranted = false;
        // On API 30 and above the test is all-files access via
        // Environment.isExternalStorageManager, not a runtime permission.
        if(Build.VERSION.SDK_INT>=30) {
            if (!Environment.isExternalStorageManager()) {
                // Dismisses any earlier permission dialog before creating a new one, so at most
                // one is on screen.
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                    permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.jfk2);
                params.message = params.context.getText(R.string.smhu);
                params.neutralButtonText = params.context.getText(R.string.ewla);
                // The neutral button uses code 1 and the positive button code 0; the pre-30 dialog
                // below uses code 2 and has no neutral button.
                params.neutralButtonListener = new DialogClickListener(this, 1);
                dialogBuilder.setPositive(new DialogClickListener(this, 0));
                permissionDialog = dialogBuilder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        }else {
            // Below API 30 a runtime permission from StringDecryptor is checked, and only above
            // API 23; on API 23 and lower the permission counts as granted with no check.
            if (Build.VERSION.SDK_INT > 23 && PermissionCompat.checkSelfPermission(this, StringDecryptor.decrypt("")) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.dismissDialog();
                    permissionDialog = null;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                DialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.jfk2);
                params.message = params.context.getText(R.string.smhu);
                dialogBuilder.setPositive(new DialogClickListener(this, 2));
                permissionDialog = dialogBuilder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }


    public final void handleExit() {
        // Without the custom dialog, exit needs two presses within 2000 ms. Example: a press at
        // t=10000 shows a toast and stores 10000; a press at t=11500 gives 1500 ≤ 2000, so the
        // activity finishes and the process exits.
        if (!AppConfig.useCustomExitDialog) {
            if (System.currentTimeMillis() - lastExitTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.x3sc), Toast.LENGTH_SHORT).show();
                lastExitTime = System.currentTimeMillis();
            } else {
                // System.exit(0) ends the whole process after finish(), not just this activity.
                finish();
                System.exit(0);
            }
        } else {
            // The custom path asks for confirmation instead; confirm uses DialogClickListener code
            // 5 and cancel uses code 4.
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.htmlMessage = activity.getString(R.string.jfk2);
            confirmDialog.message = getString(R.string.wg1b);
            confirmDialog.sureText = activity.getString(R.string.zosq);
            confirmDialog.sureListener = new DialogClickListener(this, 5);
            confirmDialog.cancelText = getString(R.string.e8vn);
            confirmDialog.cancelListener = new DialogClickListener(this, 4);
            confirmDialog.show();
        }
    }

    public final void initSdkAndPermissions() {
        // UMConfigure.init is skipped when the configured key is empty.
        if(!AppConfig.umengAppKey.equals(""))
            UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
        //动态申请权限
        if(AppConfig.requestPermissions) {
            // Runtime requests run only above API 21.
            if (Build.VERSION.SDK_INT > 21) {
                // permissionFlags must split into exactly three comma-separated values, or nothing
                // is requested. Boolean.parseBoolean accepts only "true" in any case, so "true,
                // true" gives true then false, because of the leading space.
                String[] flags = AppConfig.permissionFlags.split(",");
                boolean enable = false;
                List<String> list = new ArrayList<>();
                if (flags.length == 3) {
                    boolean inter = Boolean.parseBoolean(flags[0]);
                    boolean locate = Boolean.parseBoolean(flags[1]);
                    boolean storage = Boolean.parseBoolean(flags[2]);
                    if (inter) {
                        String permission = StringDecryptor.decrypt("");
                        String permission2 = StringDecryptor.decrypt("");
                        // The first flag adds a pair of permissions; if either is missing, enable
                        // is set.
                        if (PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                                PermissionCompat.checkSelfPermission(this, permission2) != PackageManager.PERMISSION_GRANTED) {
                            enable = true;
                        }
                        list.add(permission);
                        list.add(permission2);
                    }
                    if (locate) {
                        String permission = StringDecryptor.decrypt("");
                        // Once enable is true it stays true; each enabled flag still adds its
                        // permission to the list.
                        if (enable || PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            enable = true;
                        }
                        list.add(permission);
                    }
                    if (storage) {
                        String permission = StringDecryptor.decrypt("");
                        if (enable || PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            enable = true;
                        }
                        list.add(permission);
                    }
                }
                // When anything is missing, the whole list is requested, including permissions
                // already granted. Example: "true,false,true" with only the storage permission
                // missing requests all three listed permissions.
                if (enable) {
                    PermissionCompat.requestPermissions(this, list.toArray(new String[0]));
                }
            }
        }
    }

    /**
     * Binds progressBar to the layout bar with a range of 0 to 100; if the custom drawable fails
     * to load, the exception is swallowed and the default style stays.
     */
    public final void initProgressBar() {
        // 获取ProgressBar引用
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setMax(100); // 设置最大值
        try {
            // 加载自定义样式
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ih1b));
        } catch (Exception e) {
        }
    }

    /**
     * 处理外部URL检查和加载
     */
    public final boolean checkAndLoadUrl(Activity activity, String url) {
        // Returns false after showing a message when URL checking is off. A true result means the
        // URL was handed on for loading.
        if (!AppConfig.urlCheckEnabled) {
            DialogHelper.showMessage(activity, activity.getString(R.string.i6_c));
            return false;
        }
        // URLs with this prefix are not fetched: a message is shown, and for a second prefix the
        // url is inserted twice into a wrapper string that is posted to webContainer as
        // HandlerTask code 8.
        if (url.startsWith(StringDecryptor.decrypt(""))) {
            DialogHelper.showMessage(this, activity.getString(R.string.p00d));
            if (url.startsWith(StringDecryptor.decrypt(""))) {
                String inUrl = StringDecryptor.decrypt("") + url + StringDecryptor.decrypt("") + url + StringDecryptor.decrypt("");
                inUrl = StringDecryptor.decrypt("") + inUrl;
                webContainer.post(new HandlerTask(this, 8, inUrl));
            }
            return true;
        } else {
            try {
                // The branch for other URLs makes a blocking GET, so it must not run on the main
                // thread; any exception here returns false.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                // getHeaderFields performs the request and returns the response headers, keyed by
                // header name.
                Map<String, List<String>> headers = conn.getHeaderFields();
                String headerKey = StringDecryptor.decrypt("");
                List<String> headerValues = headers.get(headerKey);
                // Rejects the URL when the first header is absent or its values contain a given
                // substring.
                if (headerValues == null || headerValues.toString().contains(StringDecryptor.decrypt(""))) {
                    conn.disconnect();
                    return false;
                }
                headerKey = StringDecryptor.decrypt("");
                List<String> requestHeaders = headers.get(headerKey);
                if (requestHeaders != null) {
                    // The second header's values, if present, are passed to
                    // DialogHelper.logHeaders; they do not affect the result.
                    DialogHelper.logHeaders(url, requestHeaders.toString());
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // LoadTask code 4 always runs on the main thread: directly if already there, otherwise
            // posted to the application handler.
            LoadTask loadTask = new LoadTask(this, activity, url, 4);
            if (MainApplication.mainThreadId == android.os.Process.myTid()) {
                loadTask.run();
            } else {
                MainApplication.handler.post(loadTask);
            }
        }
        return true;
    }

    /**
     * The initial URL from the launching intent wins over the configured home URL; the welcome
     * screen is hidden only after loading starts.
     */
    public final void showWebsite() {
        websiteDiv.setVisibility(View.VISIBLE);
        if (initialUrl == null) {
            loadUrl(currentUrl);
        } else {
            loadUrl(initialUrl.toString());
        }
        welcomeDiv.setVisibility(View.GONE);
    }

    public final void loadUrl(String url) {
        // Does nothing when no container exists, so calls before the container is set are ignored.
        if(webContainer==null)
            return;

        // 根据当前容器类型加载URL
        if (webContainer instanceof X5WebFragment) {
            x5Browser.loadUrl(url);
        } else {
            systemBrowser.loadUrl(url);
        }
        // Focus moves to the container after loading so key events reach the page.
        webContainer.requestFocus();
    }

    /**
     * Handles only request code 10000 and needs a pending callback for the active back end.
     * Results stay null unless RESULT_OK came with data.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (webContainer instanceof X5WebFragment) {
            // X5文件选择回调处理
            if (requestCode != 10000 || uploadCallback == null) {
                return;
            }

            Uri[] results = null;

            // 处理不同的结果值
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    // Multiple selection arrives as ClipData; for example, three picked files give
                    // a three-element array.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }

                    // When a data string is also present it replaces the clip results with a
                    // single-element array, so a single pick always yields one URI.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            ((FileChooserCallbackImpl) uploadCallback).onReceiveValue(results);
            // Cleared right after delivery, whether results hold URIs or null, so a later call
            // returns early and the page is never answered twice.
            uploadCallback = null;
        } else {
            // 系统文件选择回调处理
            if (requestCode != 10000 || legacyUploadCallback == null) {
                return;
            }
            Uri[] results = null;

            // 处理不同的结果值
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Same steps for the system WebView's callback; a null value tells the page that no
            // file was chosen.
            legacyUploadCallback.onReceiveValue(results);
            legacyUploadCallback = null;
        }
    }

    /**
     * Shows url in the search box, then loads a fixed URL from StringDecryptor when url contains
     * any of four substrings; otherwise nothing is loaded. url must be non-null.
     */
    public final void showSearch(String url) {
        searchText.setText(url);
        // 处理搜索
        if (url.contains(StringDecryptor.decrypt("")) ||
                url.contains(StringDecryptor.decrypt("")) ||
                url.contains(StringDecryptor.decrypt("")) ||
                url.contains(StringDecryptor.decrypt("")))
            loadUrl(StringDecryptor.decrypt(""));
    }

    /**
     * Runs on the main thread via EventBus. Code 33221 loads the payload, which must be a String;
     * code 332341 starts a WelcomeCountDown with arguments 1500, 500 and mode 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(EventMessage message) {
        if (message.code == 33221) {
            loadUrl((String) message.payload);
        }
        if (message.code == 332341) {
            new WelcomeCountDown(this, 1500, 500, 1).start();
        }
    }


    /**
     * AppUtils.requestRequiredPermissions runs before the menu opens. The three items go to
     * DialogClickListener code 3, and MenuListener is attached as the action listener.
     */
    public final void showMenuDialog() {
        AppUtils.requestRequiredPermissions(this);
        // 创建下拉选择菜单
        String[] menuItems = {getString(R.string.wgzf),getString(R.string.wyax), getString(R.string.dacg)};
        // 创建弹出菜单
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        DialogParams params = dialogBuilder.params;
        params.items = menuItems;
        params.itemsListener = new DialogClickListener(this,3);
        params.actionListener = new MenuListener(this);
        AppDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Sends null to whichever upload callback belongs to the active back end and clears it, which
     * ends the pending file request in the page.
     */
    public final void cancelFileChooser() {
        if (webContainer instanceof X5WebFragment) {
            if (uploadCallback != null) {
                ((FileChooserCallbackImpl) uploadCallback).onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            if (legacyUploadCallback != null) {
                legacyUploadCallback.onReceiveValue(null);
                legacyUploadCallback = null;
            }
        }
    }

    /**
     * Moves back in history when possible, otherwise runs the exit flow. A null webContainer fails
     * the instanceof test, reaches the else branch, fails the null check and goes to handleExit.
     */
    @Override
    public final void onBackPressed() {
        if(webContainer instanceof  X5WebFragment) {
            if (webContainer != null && x5Browser.canGoBack()) {
                X5Controller controller = x5Browser;
                if (controller.destroyed) {
                    // A destroyed X5 controller throws NullPointerException here instead of going
                    // back.
                    throw null;
                }
                controller.webView.goBack();
            } else {
                handleExit();
            }
        }else {
            if (webContainer != null && systemBrowser.canGoBack())
                systemBrowser.goBack();
            else {
                handleExit();
            }
        }
    }

    /**
     * Sets up the whole screen in a fixed order: window features before setContentView, then view
     * lookups, listeners, optional dialogs and checks, and finally the welcome screen. Returns
     * early in two places: a brought-to-front launch and a disabled welcome screen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        // Orientation is locked to portrait or landscape; there is no sensor-based rotation.
        if(AppConfig.portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 带有 BROUGHT_TO_FRONT 标志时直接结束
        Intent startupIntent = getIntent();
        // A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes before any layout is set or
        // EventBus registration happens.
        if ((startupIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Hashtable configs = ConfigStore.configs;
        String lawAgreedKey = StringDecryptor.decrypt("");
        // Counts as agreed only when ConfigStore holds the key with the exact value "true"; a
        // missing key is read as "false".
        boolean lawAgreed = (configs.containsKey(lawAgreedKey) ? (String) configs.get(lawAgreedKey) : "false").equals("true");
        // SDK init and permission requests run here only when the user has agreed or there is no
        // welcome screen.
        if (lawAgreed || !AppConfig.welcomeEnabled) {
            // 初始化SDK并申请权限
            initSdkAndPermissions();
        }

        //透明启动
        if (AppConfig.transparentWindow) {
            // 设置窗口格式透明
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // 去掉标题栏并全屏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature must come before setContentView below, or Android throws; that
            // is why this block precedes the layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 状态栏颜色参数
        int statusBarColor = Color.parseColor(AppConfig.statusBarColor);
        // parseColor above throws IllegalArgumentException for a malformed configured colour; the
        // translucent flag is cleared so the solid colour can show.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // 根据背景颜色切换黑白字
        double[] xyz = ColorUtils.TEMP_ARRAY.get();
        if (xyz == null) {
            xyz = new double[3];
            ColorUtils.TEMP_ARRAY.set(xyz);
        }
        int red = Color.red(statusBarColor);
        int green = Color.green(statusBarColor);
        int blue = Color.blue(statusBarColor);
        if (xyz.length != 3) {
            throw new IllegalArgumentException(StringDecryptor.decrypt(""));
        }
        // sRGB 线性化后换算为 XYZ
        double sr = red / 255.0;
        // Converts each sRGB channel to linear light: small values are divided by 12.92, larger
        // ones use the 2.4 power curve.
        double linearRed = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = green / 255.0;
        double linearGreen = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = blue / 255.0;
        double linearBlue = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
        // Multiplies by the sRGB-to-XYZ matrix, scaled to 0..100. Only the Y (luminance) component
        // drives the decision below.
        xyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
        xyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
        xyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
        double lstar = xyz[1] / 100;
        // lstar holds Y scaled to 0..1, not a CIE L* value. White gives 1.0, so text turns dark;
        // mid grey #808080 gives about (0.528)^2.4 ≈ 0.216, so text stays white.
        boolean isLight = lstar >= 0.5;
        View decorView = window.getDecorView();
        if (isLight) {
            // setSystemUiVisibility replaces all UI flags, so the two branches set the text shade
            // and drop any others.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏字体黑色
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//设置状态栏字体白色
        }
        setContentView(R.layout.eqj5);

        // homeUrls may hold several comma-separated URLs, and one is picked at random. For
        // "a,b,c", nextInt(3) picks an index from 0 to 2; split drops trailing empty entries, so
        // "a," yields only "a".
        currentUrl = AppConfig.homeUrls;
        if (currentUrl.contains(",")) {
            String[] urls = currentUrl.split(",");
            currentUrl = urls[new Random().nextInt(urls.length)];
        }
        // Uses "&" when the URL already has a query and "?" otherwise, then adds a parameter name;
        // the device digest is appended at the end.
        StringBuilder urlBuilder = new StringBuilder().append(currentUrl).append(currentUrl.contains("?") ? "&" : "?").append(StringDecryptor.decrypt(""));
        int versionCode = PrefsConstants.version;
        // The raw device value joins a secure setting, the package name and Build.SERIAL.
        String deviceId = Settings.Secure.getString(getContentResolver(), StringDecryptor.decrypt("")) + getPackageName() + Build.SERIAL;
        try {
            // If the digest algorithm is unavailable, the catch leaves deviceId as the raw
            // concatenation, which is then appended unhashed.
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] input = deviceId.getBytes();
            byte[] output = messageDigest.digest(input);
            StringBuilder encodeStr = new StringBuilder();
            String temp;
            // Each byte is masked with 0xFF and zero-padded to two hex characters. Example: byte
            // -1 becomes "ff" and byte 10 becomes "0a".
            for (int i = 0; i < output.length; i++) {
                temp = Integer.toHexString(output[i] & 0xFF);
                if (temp.length() < 2) {
                    encodeStr.append(0);
                }
                encodeStr.append(temp);
            }
            // Keeps the first ten hex characters, which are five bytes of the digest.
            deviceId = encodeStr.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        currentUrl = urlBuilder.append(deviceId).toString();
        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        // Reads the subscriber map under the bus lock so the activity registers only once.
        synchronized (eventBus) {
            registered = eventBus.typesBySubscriber.containsKey(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this); // 注册eventbus广播
        }
        Intent intent = getIntent(); //scheme 处理
        if (intent != null) {
            try {
                // A missing data URI throws NullPointerException, caught by the generic catch; a
                // scheme java.net.URL does not know throws MalformedURLException. In both cases
                // initialUrl stays null.
                this.initialUrl = new URL(intent.getData().toString());
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (Exception ex) {
            }
        }

        // 开启硬件加速
        try {
            // Parses the legacy string SDK value; any parse failure simply skips hardware
            // acceleration.
            int sdk = Integer.parseInt(Build.VERSION.SDK);
            if (sdk >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }

        welcomeDiv = findViewById(R.id.divWelcome);
        websiteDiv = findViewById(R.id.divWebsite);

        // FLAG_SECURE blocks screenshots and screen recording of this window.
        if (!AppConfig.allowScreenshot) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 获取顶部搜索栏相关组件引用
        backButton = findViewById(R.id.btnBack1);
        forwardButton = findViewById(R.id.btnForward1);
        exitButton = findViewById(R.id.btnExit1);
        homeButton = findViewById(R.id.btnHome1);
        searchText = findViewById(R.id.search_text);
        moreButton = findViewById(R.id.btnMore);
        qrIcon = findViewById(R.id.QR_code_icon);

        View topSearchBar = findViewById(R.id.topSearchBar);
        // Both bars are shown or hidden from configuration; setFullscreen later changes them only
        // when they are enabled.
        topSearchBar.setVisibility(AppConfig.showTopSearch ? View.VISIBLE : View.GONE);
        View bottomBar = findViewById(R.id.bottomNavigateBar);
        bottomBar.setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);

        // 设置导航按钮点击事件
        backButton.setOnClickListener(new ClickListener(this, 3));
        // Each ClickListener code selects the action run for that view.
        forwardButton.setOnClickListener(new ClickListener(this, 4));
        searchText.setOnKeyListener(new SearchKeyListener(this));

        // 添加更多菜单相关的事件监听
        moreButton.setOnClickListener(new ClickListener(this, 5));

        searchText.setOnFocusChangeListener(new SearchFocusListener(this, 1));

        // 设置搜索框的文本变化监听器
        searchText.addTextChangedListener(new SearchTextWatcher(this, 1));

        homeButton.setOnClickListener(new ClickListener(this, 6));

        exitButton.setOnClickListener(new ClickListener(this, 7));
        qrIcon.setOnClickListener(new ClickListener(this, 8));

        PtrClassicFrameLayout refreshFrame;
        RefreshHandler ptrHandler;
        // The X5 and system paths use separate refresh frames and WebView ids. useHeaderWebView
        // shows the pull-to-refresh frame and hides the plain view, or the reverse.
        if (webContainer instanceof X5WebFragment) {
            refreshFrame = findViewById(R.id.fragment_rotate_header_with_text_view_frame);
            View plainWebView = findViewById(R.id.webview1);
            plainWebView.setVisibility(AppConfig.useHeaderWebView ? View.GONE : View.VISIBLE);
            refreshFrame.setVisibility(AppConfig.useHeaderWebView ? View.VISIBLE : View.GONE);
            refreshFrame.setLastUpdateTimeRelateObject(this);
            ptrHandler = new RefreshHandler(this,refreshFrame,0);
        } else {
            refreshFrame = findViewById(R.id.fragment_rotate_header_with_text_view_frame1);
            View plainWebView = findViewById(R.id.webview11);
            plainWebView.setVisibility(AppConfig.useHeaderWebView ? View.GONE : View.VISIBLE);
            refreshFrame.setVisibility(AppConfig.useHeaderWebView ? View.VISIBLE : View.GONE);
            refreshFrame.setLastUpdateTimeRelateObject(this);
            ptrHandler = new RefreshHandler(this,refreshFrame,1);
        }
        refreshFrame.setPtrHandler(ptrHandler);
        // Message 1 is handled by delayHandler after a 10 ms delay.
        delayHandler.sendEmptyMessageDelayed(1, 10);  // 延迟10毫秒发送消息

        // 通知申明
        if (AppConfig.hasNoticeDialog) {
            // The notice dialog cannot be dismissed by back or outside taps; NegativeListener
            // receives the cancelable setting, and the positive button gets the notice URL.
            String msg = AppConfig.noticeMessage;
            String url = AppConfig.noticeUrl;
            boolean cancelable = AppConfig.noticeCancelable;
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.jfk2))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ewla), new NegativeListener(cancelable))
                    .setPositiveButton(getString(R.string.zosq), new PositiveListener(this, url))
                    .create();
            if (!cancelable)
                dialog.setCancelable(false);
            dialog.show();
        }

        // Auto-download requests two permissions when the first is missing, then runs SplashThread
        // on a new background thread so the download does not block the UI.
        if (AppConfig.hasAutoDownload) {
            String url = AppConfig.downloadUrl;
            boolean autoInstall = AppConfig.autoInstall;
            if (Build.VERSION.SDK_INT > 21) {
                String permission = StringDecryptor.decrypt("");
                if (PermissionCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionCompat.requestPermissions(this, new String[]{StringDecryptor.decrypt(""), permission});
                }
            }
            new Thread(new SplashThread(this, url, autoInstall)).start();
        }

        // Labelled block: the break below skips the licence activation when an expiry dialog is
        // shown.
        registerCheck:
        if (AppConfig.hasRegister) {
            String key = AppConfig.registerKey;
            String url = AppConfig.registerValue;
            int version = PrefsConstants.version;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            String expireKey = StringDecryptor.decrypt("");
            // An empty stored expiry goes straight to the activation check.
            if (!preferences.getString(expireKey, "").equals("")) {
                // The stored value is parsed with the Date(String) constructor, which throws
                // IllegalArgumentException for text it cannot parse. A future date shows a toast
                // with the formatted date.
                if (new Date(getPreferences(Context.MODE_PRIVATE).getString(expireKey, "")).compareTo(new Date()) > 0) {
                    Toast.makeText(this, new StringBuilder(StringDecryptor.decrypt("")).append(new SimpleDateFormat(StringDecryptor.decrypt("")).format(new Date(getPreferences(Context.MODE_PRIVATE).getString(expireKey, "")))).append(StringDecryptor.decrypt("")).toString(), Toast.LENGTH_LONG).show();
                } else {
                    // A past expiry shows a non-cancelable dialog whose single button is handled
                    // by LawDialogListener with the register key and URL.
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(StringDecryptor.decrypt(""));
                    dialog.setTitle(StringDecryptor.decrypt(""));
                    dialog.setCancelable(false);
                    LawDialogListener lawDialogListener = new LawDialogListener(this, key, url);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, StringDecryptor.decrypt(""), lawDialogListener);
                    dialog.show();
                    break registerCheck;
                }
            }
            // Activation runs unless the stored flag is "true" and the stored key equals
            // LicenseUtils.getLicenseKey.
            if (!getPreferences(Context.MODE_PRIVATE).getString(StringDecryptor.decrypt(""), "").equals("true") || !getPreferences(Context.MODE_PRIVATE).getString(StringDecryptor.decrypt(""), "").equals(LicenseUtils.getLicenseKey(this))) {
                LicenseUtils.activate(this, key, url);
            }
        }
        // 样式设置
        welcomeDiv.setVisibility(AppConfig.welcomeEnabled?View.VISIBLE:View.GONE);

        // 初始化组件引用
        searchText.setOnTouchListener(new SearchTouchListener(1, this));

        // 初始化下载组件
        downloadInfoLabel = findViewById(R.id.mSingleDownloadInfoLabel);
        downloadAddButton = findViewById(R.id.mSingleDownloadAddBtn);
        pauseButton = findViewById(R.id.mSingleDownloadPauseBtn);
        cancelButton = findViewById(R.id.mSingleDownloadCancelBtn);
        downloadPanel = findViewById(R.id.divDownload);

        if (!AppConfig.allowScreenshot) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Everything below sets up the welcome and legal screen, so it is skipped when the welcome
        // screen is off.
        if (!AppConfig.welcomeEnabled ) return;

        RelativeLayout rlAdd = findViewById(R.id.rl_add);
        ImageView ivWelcome = findViewById(R.id.iv_welcome);
        welcomeWebView = findViewById(R.id.ufci);
        lawLayer = findViewById(R.id.iv_Law);
        TextView tvDisAgree = findViewById(R.id.tv_disagree);
        TextView tvAgree = findViewById(R.id.tv_agree);
        websiteLayer = findViewById(R.id.frmWebsite);
        counterText = findViewById(R.id.counterDown);

        // Until the user agrees, the legal layer replaces the countdown.
        if (!lawAgreed && AppConfig.showLaw) {
            if (counterText != null) counterText.setVisibility(View.GONE);
            if (lawLayer != null) lawLayer.setVisibility(View.VISIBLE);
        } else {
            if (lawLayer != null) lawLayer.setVisibility(View.GONE);
            // With showLaw on and the second key not "true", the activity starts a new instance of
            // itself and finishes; the lines below still run for this instance.
            if (AppConfig.showLaw) {
                Hashtable agreedConfigs = ConfigStore.configs;
                String agreedKey = StringDecryptor.decrypt("");
                if (!(agreedConfigs.containsKey(agreedKey) ? (String) agreedConfigs.get(agreedKey) : "false").equals("true")) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        }

        findViewById(R.id.tv_disagree).setOnClickListener(new ClickListener(this, 9));

        findViewById(R.id.tv_agree).setOnClickListener(new ClickListener(this, 10));

        // DismissClickListener receives the agreement state; mode 0 is for the image and mode 1
        // for the counter.
        findViewById(R.id.iv_welcome).setOnClickListener(new DismissClickListener(this, lawAgreed, 0));

        findViewById(R.id.counterDown).setOnClickListener(new DismissClickListener(this, lawAgreed, 1));

        findViewById(R.id.linkLaws).setOnClickListener(new ClickListener(this, 11));

        findViewById(R.id.linkPrivate).setOnClickListener(new ClickListener(this, 12));


        findViewById(R.id.btnCloseWeb).setOnClickListener(new ClickListener(this, 0));
        // counterText is used without a null check here, so the layout must contain counterDown.
        counterText.setVisibility(View.GONE);

        // The countdown runs only when no legal gate is pending, with arguments 3000, 1000 and
        // mode 0; the counter is visible only if showCounter is set.
        if (!AppConfig.showLaw || lawAgreed) {
            counterText.setVisibility(AppConfig.showCounter ? View.VISIBLE : View.GONE);
            new WelcomeCountDown(this, 3000, 1000, 0).start();
        }
    }

    /**
     * Handles back only while a video is fullscreen: it clears the flag, restores the locked
     * orientation and the bars, and may go back in history. Every other key goes to super, which
     * for back ends up in onBackPressed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && MainApplication.videoFullscreen) {
            MainApplication.videoFullscreen = false;
            if(AppConfig.portraitOnly) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(false);
            // Without backNavigationEnabled, leaving fullscreen still falls through to super.
            if (AppConfig.backNavigationEnabled) {
                if(webContainer instanceof  X5WebFragment) {
                    if (webContainer != null && x5Browser.canGoBack()) {
                        X5Controller controller = x5Browser;
                        if (controller.destroyed) {
                            throw null;
                        }
                        controller.webView.goBack();
                    } else
                        return super.onKeyDown(keyCode, event);
                    // 更新按钮状态
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        // 返回时更新按钮状态
                        updateNavButtons();
                    }
                }else {
                    if (webContainer != null && systemBrowser.canGoBack())
                        systemBrowser.goBack();
                    else
                        return super.onKeyDown(keyCode, event);
                    // 更新按钮状态
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        // 返回时更新按钮状态
                        updateNavButtons();
                    }
                }
                // Consumes the key only after a successful history step; with no history, super
                // handles it.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bars are toggled only when configured, and the progress bar is always toggled. setFlags with
     * FLAG_FULLSCREEN as the mask changes only that flag, setting it when fullscreen and clearing
     * it otherwise.
     */
    public final void setFullscreen(boolean fullscreen) {
        if(AppConfig.showTopSearch)
            findViewById(R.id.topSearchBar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        if(AppConfig.showBottomBar)
            findViewById(R.id.bottomNavigateBar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        findViewById(R.id.progressBar1).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        Window window = activity.getWindow();
        int flag = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Handles the camera (code 11) and file picker (code 10000) results for the active back end.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("==", new StringBuilder(StringDecryptor.decrypt("")).append(requestCode).append(StringDecryptor.decrypt("")).append(resultCode).append(StringDecryptor.decrypt("")).append(intent).toString());
        // A camera result delivers the saved cameraUri as a single-element array, then clears the
        // callback.
        if (  resultCode == RESULT_OK ) {
            if(webContainer instanceof X5WebFragment) {
                if (requestCode == 11 && uploadCallback != null) {
                    Uri[] results = new Uri[]{cameraUri};
                    ((FileChooserCallbackImpl) uploadCallback).onReceiveValue(results);
                    uploadCallback = null;
                }
            }else {
                if (requestCode == 11 && legacyUploadCallback != null) {
                    Uri[] results = new Uri[]{cameraUri};
                    legacyUploadCallback.onReceiveValue(results);
                    legacyUploadCallback = null;
                }
            }
        }else if(resultCode == RESULT_CANCELED) {
            // Any cancelled result, whatever its request code, delivers null to a pending callback
            // and clears it.
            cancelFileChooser();
        }

        // For code 10000 the work is done by handleFileChooserResult. After a cancel the callback
        // is already null, so the early return below stops here; for example, a cancelled gallery
        // pick sends null exactly once.
        if (requestCode == 10000) {
            if(webContainer instanceof X5WebFragment) {
                if (uploadCallback == null) return;
                Uri uri = null;
                if  (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                if (uploadCallback == null) {
                    return;
                }
            }else {
                if (legacyUploadCallback == null) return;
                Uri uri = null;
                if  (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                if (legacyUploadCallback == null) {
                    return;
                }
            }
            handleFileChooserResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Landscape forces fullscreen and portrait forces non-fullscreen. Android calls this only for
     * changes the manifest declares in configChanges; otherwise the activity is recreated.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }


    /**
     * Pending handler messages are removed first, then the active browser is destroyed, and
     * EventBus is unregistered before super finishes teardown.
     */
    @Override
    public final void onDestroy() {
        // 清理Handler
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // 清理WebView
        if (webContainer != null) {
            if(webContainer instanceof  X5WebFragment) {
                x5Browser.destroy();
            }else {
                systemBrowser.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the data URL of a new intent into the existing container. setIntent is not called, so
     * getIntent() still returns the first intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        if (null != intent && null != webContainer) {
            if (null != intent.getData()) {
                String url = intent.getData().toString();
                loadUrl(url);
            }
        }
    }

    /**
     * Adds nothing to the default pause handling.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Only request code 1 updates permissionGranted, and only the first result counts; an empty
     * grantResults array, as when the request is interrupted, gives false.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Adds nothing to the default resume handling.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }
}
