/*
 * Receives the location result for a QR code pickup: a fix goes to showPickupError after scanner2
 * updates are stopped, while an error dismisses screenTracker, logs the message, resumes the
 * preview and shows the location error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.location.Location;

import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class PickupQrCodeLocationCallback implements LocationCallback {

    final PickupQrCodeActivity activity;

    PickupQrCodeLocationCallback(PickupQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        activity.scanner2.stopUpdates();
        activity.showPickupError(location);
    }

    @Override
    public void onError(String errorMessage) {
        activity.screenTracker.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + errorMessage);
        activity.resumePreview();
        DialogFactory.createLocationErrorDialog(activity, null).show();
    }
}
