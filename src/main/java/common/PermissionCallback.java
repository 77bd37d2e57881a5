package common;

// Told whether all the permissions asked for are granted.
public interface PermissionCallback {
    void onResult(boolean granted);
}
