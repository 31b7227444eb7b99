package com.lorsalia.whitelabel.carsharing.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * Callers must be on API 23 or higher. Activity.requestPermissions and
 * shouldShowRequestPermissionRationale do not exist below that level.
 */
@TargetApi(Build.VERSION_CODES.M)
class PermissionHelper {

    public interface PermissionRequestListener {
         void onPermissionRequested(int requestCode);
    }

    /**
     * Notifies the activity, if it listens, and then requests the given permissions.
     */

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {

        // The listener is told the request code before the system request is made.
        if (activity instanceof PermissionRequestListener) {
            ((PermissionRequestListener) activity).onPermissionRequested(requestCode);
        }

        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Tells whether a rationale should be shown before requesting the given permission.
     */

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

}
