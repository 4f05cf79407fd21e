package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Asks the platform for runtime permissions from API 23; below it nothing is asked.
 */
public class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
