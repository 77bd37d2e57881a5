package app.web.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import app.config.Config;
import common.AppConfig;
import common.SdkUtils;
import eventbus.EventBus;
import licence.LicenceServer;

// Starts the app as its launcher does, with every setting at its default. The licence check stays on: its
// request goes to a server that takes it and does not answer during a test, unless a test starts the stand-in.
public abstract class ShellTest {
    private static final Map<Field, Object> defaults = new HashMap<>();
    private static ServerSocket silentLicenceServer;
    protected HttpServer server;

    static {
        for (Class<?> settings : new Class<?>[]{AppConfig.class, Config.class, SdkUtils.class}) {
            for (Field field : settings.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        defaults.put(field, field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    @Before
    public void resetShell() throws Exception {
        for (Map.Entry<Field, Object> setting : defaults.entrySet()) {
            setting.getKey().set(null, setting.getValue());
        }
        EventBus.getDefault().typesBySubscriber.clear();
        MainApplication.videoFullscreen = false;
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage
        MainActivity.lastExitTime = 0;
        if (silentLicenceServer == null) {
            silentLicenceServer = new ServerSocket(0, 1000);
        }
        AppConfig.registerValue = "http://localhost:" + silentLicenceServer.getLocalPort() + "/activate";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10); // WebViewHandler sets up the web view
        return main;
    }

    // Whether the user lets the app manage all files (Android 11 and later).
    protected static void allFilesAccess(MainActivity main, boolean allowed) {
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                main.getApplicationInfo().uid, main.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    protected void useLicenceServer() throws Exception {
        server = LicenceServer.start(0);
        AppConfig.registerValue = "http://localhost:" + server.getAddress().getPort() + "/activate";
    }

    // Serves body at path on this machine; gives its URL.
    protected String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    // A browser app answering the (hidden) browse intent of MainActivity.openInBrowserApp.
    protected static void installBrowser(MainActivity main) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "org.example.browser.Browse";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org.example.browser";
        info.activityInfo.applicationInfo.nonLocalizedLabel = "Browser";
        Intent browse = new Intent(StringDecryptor.decrypt(""), null);
        browse.addCategory(StringDecryptor.decrypt(""));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browse, info);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Runs the main looper until the condition holds, for background work.
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The colour a navigation control shows in its present state.
    protected static int colour(ImageView control) {
        return ((ColorDrawable) control.getDrawable().getCurrent()).getColor();
    }

    protected static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }
}
