package app.core.main;

import android.app.Activity;

// The activity type whose permissions AppUtils.hasAllPermissions checks.
public class BaseActivity extends Activity {
}
