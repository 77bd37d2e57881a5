package app.webview2;

import android.webkit.WebSettings;

// Stand-in for the X5 browser engine's settings wrapper. No X5 core runs here (x5Mode false), and this engine
// hands out no system settings object (systemSettings null): its own setters below set the system web view.
public class WebSettingsCompat {
    public final boolean x5Mode = false;
    public final WebSettings systemSettings = null;
    private final WebSettings settings;

    public WebSettingsCompat(WebSettings settings) {
        this.settings = settings;
    }

    public void hideZoomControls() {
        settings.setDisplayZoomControls(false);
    }

    public void enableCache() {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void configureCache() {
        settings.setDomStorageEnabled(true);
    }

    // A system web view has no cache folder of its own: its storage goes there.
    public void setCachePath(String path) {
        settings.setDatabasePath(path);
    }

    public void enablePlugins() {
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }
}
