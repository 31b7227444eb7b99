/*
 * Opens turn-by-turn navigation from the route loader's current position to the booked vehicle's
 * reported coordinates, or shows an alert dialog when that is not possible. It reads the
 * fragment's routeLoader and bookingDetails fields directly, so both must be set before the view
 * can be clicked.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;

class ActiveBookingMapClickListener implements View.OnClickListener {

    final NextActiveBookingFragment activeBookingFragment;

    ActiveBookingMapClickListener(NextActiveBookingFragment activeBookingFragment) {
        this.activeBookingFragment = activeBookingFragment;
    }

    @Override
    public void onClick(View v) {
        // All three checks must pass, and in this order. A null loader or a null position would
        // fail when the coordinates are read below, so these cases fall through to the dialog
        // instead.
        if (activeBookingFragment.routeLoader != null && activeBookingFragment.routeLoader.isConnected() && activeBookingFragment.routeLoader.getLatLng() != null) {
            Log.d("FRAGMENT", "NextActiveBooking - Google Map connessa");
            // The origin is the loader's own position and the destination is the vehicle's
            // latitude and longitude from its current status.
            Intent intent = new MapsIntentFactory().buildNavigationIntent(
                    activeBookingFragment.routeLoader.getLatLng().latitude, activeBookingFragment.routeLoader.getLatLng().longitude,
                    activeBookingFragment.bookingDetails.getVehicle().getCurrentVehicleStatus().getLatitude(),
                    activeBookingFragment.bookingDetails.getVehicle().getCurrentVehicleStatus().getLongitude());
            activeBookingFragment.startActivity(intent);
        } else {
            CustomAlertDialog dialog = new CustomAlertDialog(activeBookingFragment.getActivity());
            dialog.setTitle(activeBookingFragment.getActivity().getString(R.string.mappa_google));
            dialog.setMessage(activeBookingFragment.getActivity().getString(R.string.mappa_coordinate));
            // The OK button is given both this listener and the dialog, so it can close the dialog
            // it belongs to.
            dialog.setPositiveButton(R.string.button_ok, new DismissClickListener3(this, dialog));
            dialog.show();
        }
    }
}
