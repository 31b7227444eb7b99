package com.lorsalia.whitelabel.carsharing.permissions;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Static helpers: on API 23+ they use the runtime permission API, and below it they report the
 * current grant state.
 */
public abstract class PermissionCompat extends ContextCompat {

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Requests permissions to be granted to this application. Below API 23 the
     * current grant state is posted to the activity if it implements
     * {@link PermissionResultCallback}.
     *
     * @param activity    the target Activity.
     * @param permissions the required permissions.
     * @param requestCode the request code identifying permission grant.
     */

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {

        // 23 is Build.VERSION_CODES.M, the level PermissionHelper targets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermissions(activity, permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Posted to the main looper, so the callback arrives after this method returns, as a
            // runtime result would. Below 23, an activity without the callback gets no result at
            // all.
            new Handler(Looper.getMainLooper()).post(new PermissionCheckTask(permissions, activity, requestCode));
        }
    }


    /**
     * Determines whether you should show UI with rationale for requesting a permission.
     * Always false below API 23.
     *
     * @param permission A permission your app wants to request.
     * @return Whether you can show permission rationale UI.
     */

    public static boolean shouldShowRationale(final Activity activity, final String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionHelper.shouldShowRationale(activity, permission);
        }

        return false;

    }

}
