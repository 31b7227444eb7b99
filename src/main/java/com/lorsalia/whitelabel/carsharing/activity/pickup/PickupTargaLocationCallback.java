/*
 * Location callback for PickupTargaActivity. A location fix stops the activity's scanner updates
 * and hands the fix to showPlateError. A failure dismisses the activity's screenTracker, logs the
 * message and shows the location error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class PickupTargaLocationCallback implements com.lorsalia.whitelabel.carsharing.location.LocationCallback {

    final PickupTargaActivity activity;

    PickupTargaLocationCallback(PickupTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(final Location location) {
        // Updates stop before showPlateError runs, so a later fix does not call it again.
        activity.scanner.stopUpdates();
        activity.showPlateError(location);
    }

    @Override
    public void onError(String message) {
        activity.screenTracker.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + message);
        DialogFactory.createLocationErrorDialog(activity, null).show();
    }
}
