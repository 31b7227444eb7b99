package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

/**
 * Call to the assistance centre. With CALL_PHONE granted, the confirm dialog of DialogFactory is
 * shown and its Call button places the call. Without it, the runtime permission is requested on
 * the activity (request code 10, as RoadAssistanceActivity handles it); with no activity to ask
 * from, the dialer is opened on the call centre number instead.
 */
public class CallPhonePermissions {

    public static final int REQUEST_CALL_PHONE = 10;

    public static void requestCallPhonePermission(Context context, Activity activity) {
        final String callPhone = "android.permission.CALL_PHONE";
        if (PermissionCompat.checkSelfPermission(context, callPhone) == PackageManager.PERMISSION_GRANTED) {
            DialogFactory.createCallAssistanceDialog(context, null).show();
            return;
        }
        Activity requester = activity != null ? activity : (context instanceof Activity ? (Activity) context : null);
        if (requester != null) {
            PermissionCompat.requestPermissions(requester, new String[]{callPhone}, REQUEST_CALL_PHONE);
        } else {
            String phoneNumber = RentalAppState.getInstance(context).getContextApp().getCallCenterNumber();
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);
        }
    }
}
