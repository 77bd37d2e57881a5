package common;

import android.os.Environment;
import android.os.StatFs;

// Free space of the data partition, where the app's files and an installed core live.
public final class StorageInfo {

    public static long availableBytes() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
