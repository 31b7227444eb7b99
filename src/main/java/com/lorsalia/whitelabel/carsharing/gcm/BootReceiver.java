/*
 * On each broadcast it receives, clears the stored push registration through the shared
 * PushManager. Any exception is caught and only logged, so onReceive returns normally.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        DebugLog.debug("CarSharing", "C'\u00e8 stato un reboot del telefono");
        try {
            // The application context is passed because PushManager keeps whichever context
            // reaches getInstance first for as long as the singleton lives.
            PushManager pushManager = PushManager.getInstance(context.getApplicationContext());
            pushManager.resetRegistration();
        } catch (Exception e) {
            DebugLog.debug("CarSharing", "Eccezione");
        }
    }
}
