/*
 * Thin wrappers over Context.checkPermission for this process and uid, and over
 * Activity.requestPermissions. Results reach the activity's onRequestPermissionsResult with code
 * 1.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

// Checks and requests run-time permissions; requests use request code 1.
public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
