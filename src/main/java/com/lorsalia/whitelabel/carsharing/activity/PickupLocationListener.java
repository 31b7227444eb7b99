/*
 * Location callback for the pickup screen that starts the pickup from the first location it
 * receives.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class PickupLocationListener implements LocationCallback {
    final PickupConfermaTargaActivity activity;

    PickupLocationListener(PickupConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        // Updates are stopped before the pickup starts, so later location fixes do not start it
        // again.
        activity.locationFinder.stopUpdates();
        activity.startPickupWithLocation(location);
    }

    @Override
    public void onError(String error) {
        // On error, the screen tracker is dismissed, the error is logged, and a location error
        // dialog with no listener is shown instead.
        activity.screenTracker.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + error);
        DialogFactory.createLocationErrorDialog(activity, null).show();
    }
}
