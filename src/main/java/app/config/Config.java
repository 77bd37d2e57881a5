package app.config;

// Page settings: keywords of URLs kept in the web view (empty: all), scripts injected on page finish.
public final class Config {
    public static String internalKeywords = "";
    public static String injectJs = "";
    public static boolean defaultJsDisabled = false;
    public static boolean extraJsEnabled = false;
    public static boolean dismissLocked = false;
}
