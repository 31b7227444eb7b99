/*
 * Confirms a rental from its dialog. It closes the dialog, hides the booking panels, starts rental
 * tracking and then moves the location marker to the current position.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConfirmRentalClickListener implements View.OnClickListener {
    final BookingMapFragment host;
    final CustomAlertDialog dialog;

    ConfirmRentalClickListener (BookingMapFragment host, CustomAlertDialog dialog){
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        host.hideBookingPanels();
        host.startRentalTracking();

        // The marker move is skipped when no location marker exists yet.
        if (host.locationMarker != null) {
            host.markerController.moveMarker(host.locationMarker, host.locationHelper.deliverCurrentLocation(), 10000);
        }
    }
}
