package common;

// The shell's settings. Every address points at this machine.
public final class AppConfig {
    public static String homeUrls = "http://localhost:8080/";
    public static String lawUrl = "http://localhost:8080/law.html";
    public static String privacyUrl = "http://localhost:8080/privacy.html";
    public static String statusBarColor = "#1565C0";
    public static boolean portraitOnly = true;
    public static boolean transparentWindow = false;
    public static boolean allowScreenshot = true;
    public static boolean showTopSearch = true;
    public static boolean showBottomBar = true;
    public static boolean useHeaderWebView = true;
    public static boolean backNavigationEnabled = true;
    public static boolean useCustomExitDialog = false;
    public static boolean urlCheckEnabled = false;

    // Welcome screen, law/privacy agreement and count-down
    public static boolean welcomeEnabled = true;
    public static boolean showLaw = true;
    public static boolean showCounter = true;

    // Analytics SDK key (empty: not started) and run-time permissions: "internet,location,storage"
    public static String umengAppKey = "";
    public static boolean requestPermissions = true;
    public static String permissionFlags = "true,true,true";

    // Notice dialog
    public static boolean hasNoticeDialog = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "http://localhost:8080/notice.html";
    public static boolean noticeCancelable = true;

    // Automatic download; autoInstall: install once downloaded
    public static boolean hasAutoDownload = false;
    public static String downloadUrl = "http://localhost:8080/app.apk";
    public static boolean autoInstall = false;

    // Licence check: registerKey is this app's licence, registerValue the licence server's address
    public static boolean hasRegister = true;
    public static String registerKey = "web-shell";
    public static String registerValue = "http://localhost:8765/activate";
}
