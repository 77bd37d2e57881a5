package app.webview2;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

import common.Logger;

// Stand-in for the X5 browser engine's bridge to an installed core: install listener, calls by name.
public class CoreBridge {
    public static InstallListener listener = new InstallListener() {
        @Override
        public void onInstallFinish(int code) {
            Logger.i("CoreBridge", "core install finished: " + code);
        }
    };

    // Told how a core install ended: 200 installed, otherwise the code it stopped at.
    public interface InstallListener {
        void onInstallFinish(int code);
    }

    // Calls into the installed core by name. No core runs here and nothing is shared: no answer.
    public static Object invoke(Context context, String name, Bundle args) {
        return null;
    }

    // Folder of the cores shared between apps.
    public static File getShareDir(Context context) {
        return context.getDir("core_share", Context.MODE_PRIVATE);
    }
}
