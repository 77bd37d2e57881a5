package app.webview2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import common.Logger;

// Stand-in for the X5 browser engine's install record: a properties file in the app's files folder.
public class InstallState {
    public static InstallState instance;
    public final File file;
    public final Properties properties;

    private InstallState(Context context) {
        file = new File(context.getFilesDir(), "core_install.properties");
        Properties loaded = loadProperties(file);
        properties = loaded != null ? loaded : new Properties();
    }

    public static synchronized InstallState getInstance(Context context) {
        if (instance == null) {
            instance = new InstallState(context.getApplicationContext());
        }
        return instance;
    }

    // The number recorded under key; 0 when there is none.
    public static synchronized int readInt(String key) {
        return read(key, 0);
    }

    // The state recorded under key; -1 (none) when there is none.
    public static synchronized int readState(String key) {
        return read(key, -1);
    }

    public static synchronized void writeInt(int value, String key) {
        write(key, String.valueOf(value));
    }

    public static synchronized void writeString(String key, String value) {
        write(key, value);
    }

    // The core version being installed and how far it got: 0 unpacking, 1 unpacked, 2 installed.
    public static synchronized void setInstallStatus(int version, int status) {
        instance.properties.setProperty("core_version", String.valueOf(version));
        write("core_status", String.valueOf(status));
    }

    // The record as the file holds it; null when there is none.
    public static synchronized Properties loadProperties() {
        return loadProperties(instance.file);
    }

    private static int read(String key, int none) {
        try {
            return Integer.parseInt(instance.properties.getProperty(key, String.valueOf(none)));
        } catch (NumberFormatException e) {
            return none;
        }
    }

    private static void write(String key, String value) {
        instance.properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(instance.file)) {
            instance.properties.store(out, null);
        } catch (IOException e) {
            Logger.e("InstallState", "write " + instance.file + ": " + e);
        }
    }

    private static Properties loadProperties(File file) {
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
