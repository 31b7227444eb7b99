/*
 * Location callback for DropoffFragment that ends the fragment's wait for a position. It either
 * passes the received fix on to handleDropoffLocation or shows the location error dialog. Both
 * paths dismiss the fragment's loadingIndicator first, so the spinner is closed whichever way the
 * lookup ends.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.location.Location;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class FragmentLocationListener implements LocationCallback {

    /**
     * The DropoffFragment whose loadingIndicator, locationTracker and handleDropoffLocation the
     * callbacks use.
     */
    final DropoffFragment pickupFragment;
    final Activity activity;

    FragmentLocationListener(DropoffFragment pickupFragment, Activity activity) {
        this.pickupFragment = pickupFragment;
        this.activity = activity;
    }

    @Override
    public void onLocation(Location location) {
        // In location c'è la posizione attuale.
        // Interrompo il provider perchè ho trovato la posizione.
        DebugLog.debug("CarSharing", "Ho ricevuto la posizione " + location);
        pickupFragment.loadingIndicator.dismiss();
        // Updates are stopped before handleDropoffLocation runs, so the dropoff logic is reached
        // with the tracker already stopped.
        pickupFragment.locationTracker.stopUpdates();
        // Scatenato l'evento "Locazione trovata".
        pickupFragment.handleDropoffLocation(location);
    }

    @Override
    public void onError(String errorMessage) {
        pickupFragment.loadingIndicator.dismiss();
        DebugLog.debug("CarSharing", "Errore in ricezione posizione " + errorMessage);
        // The activity given at construction is the dialog's context and the second argument is
        // null; the result is cast to CustomAlertDialog so show() can be called.
        CustomAlertDialog alert = (CustomAlertDialog) DialogFactory.createLocationErrorDialog(activity, null);
        alert.show();
    }
}
