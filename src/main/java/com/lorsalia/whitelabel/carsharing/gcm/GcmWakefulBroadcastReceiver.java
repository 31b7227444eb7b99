/*
 * Forwards every received broadcast to PushIntentService in this package, holding a wake lock
 * while the service starts; PushIntentService releases that lock when it is done. A failure while
 * starting is caught and only logged.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class GcmWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that PushIntentService will handle the intent.
        DebugLog.debug("CarSharing", "Ho ricevuto qualcosa");
        try {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    PushIntentService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            Intent serviceIntent = (intent.setComponent(comp));
            startWakefulService(context, serviceIntent);
            // RESULT_OK is set only after the service has started; if an exception is thrown
            // first, the result code is left unchanged.
            setResultCode(Activity.RESULT_OK);
        }
        catch (Exception e)
        {
            DebugLog.debug("CarSharing", "Eccezione");
        }
    }
}
