/*
 * Location callback for InserisciBarcodeColonnineActivity. A location fix stops the activity's
 * location updates and starts charging, without reading the location itself. An error dismisses
 * the screen tracker, logs the message and shows the location error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/*
 * Callback per la gestione degli eventi di ricezione della posizione
 * in InserisciBarcodeColonnineActivity.
 */

class InserisciBarcodeLocationListener implements LocationCallback {

    final InserisciBarcodeColonnineActivity activity;

    InserisciBarcodeLocationListener(InserisciBarcodeColonnineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        // Updates are stopped before charging starts.
        activity.locationFinder.stopUpdates();
        activity.startCharging();
    }

    @Override
    public void onError(String errorString) {
        activity.screenTracker.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + errorString);
        DialogFactory.createLocationErrorDialog(activity, null).show();
    }

}
