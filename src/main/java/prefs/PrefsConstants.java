package prefs;

// The app's version, as in its manifest.
public final class PrefsConstants {
    public static final int version = 1;
}
