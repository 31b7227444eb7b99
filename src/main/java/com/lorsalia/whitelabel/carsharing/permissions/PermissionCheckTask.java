/*
 * Below API 23, PermissionCompat posts this task to the main looper instead of asking the system,
 * and only when the activity implements PermissionResultCallback. run queries PackageManager for
 * each permission under the app's own package and hands the results to the activity as if a
 * request had completed.
 */
package com.lorsalia.whitelabel.carsharing.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

// Reports the current grant state of each permission to the activity's callback.
final class PermissionCheckTask implements Runnable {

    final String[] permissions;
    final Activity activity;
    final int requestCode;

    PermissionCheckTask(String[] permissions, Activity activity, int requestCode) {

        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {

        // Results are parallel to permissions, grantResults[i] belonging to permissions[i]; an
        // empty array yields a callback with empty arrays.
        final int[] grantResults= new int[permissions.length];
        PackageManager packageManager= activity.getPackageManager();
        String packageName=activity.getPackageName();
        for(int i=0,permissionCount=permissions.length;i<permissionCount;i++)
        {
            grantResults[i]=packageManager.checkPermission(permissions[i],packageName);
        }
        ((PermissionCompat.PermissionResultCallback) activity).onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
