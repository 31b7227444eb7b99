package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Only checkPlayServices and showPlayServicesError are shown here, and both return the same
 * result.
 */
public class PlayServicesChecker {

    public static boolean checkPlayServices(Activity activity) {

        if (!showPlayServicesError(activity)) return false;

        return true;
    }

    public static boolean showPlayServicesError(Activity activity) {

        Context context = activity.getApplicationContext();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // True only when isGooglePlayServicesAvailable gives SUCCESS. Any other code returns false,
        // after either showing what getErrorDialog returns (request code 9000) or, when
        // isUserRecoverableError rejects the code, just logging.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                DebugLog.debug("CarSharing", "This device is not supported.");
            }
            return false;
        }
        return true;

    }

}
