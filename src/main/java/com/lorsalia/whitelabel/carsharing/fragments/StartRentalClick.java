/*
 * Starts pickup of a rented vehicle from the map fragment, choosing between a Bluetooth unlock and
 * the online pickup flow. It needs a known last location and both location permissions; otherwise
 * it opens the permission settings dialog. It first syncs the fragment's app view, then loads a
 * Bluetooth token for the first rental when none is held, then branches on network availability.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class StartRentalClick implements View.OnClickListener {

    final BookingMapFragment fragment;

    StartRentalClick(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.locationHelper != null && this.fragment.locationHelper.getLastLocation() != null &&
                (PermissionCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
                && (PermissionCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0)) {

            // select the app view matching the active one
            for (AppView appView : this.fragment.appState.getAppViews()) {
                // The loop has no break, so when several views match, the last one wins. When none
                // matches, appView keeps its previous value.
                if (appView.getName().equalsIgnoreCase(this.fragment.appState.getActiveAppView())) {
                    this.fragment.appView = appView;
                }
            }

            if (this.fragment.appState.getRentals() != null && this.fragment.appState.getRentals().size() > 0) {

                // The token is loaded only when absent, keyed by the first rental's id, and a
                // successful load turns bluetoothUnlock on.
                if (fragment.bluetoothToken == null)
                    if (BookingMapFragment.loadBluetoothToken(this.fragment, this.fragment.appState.getRentals().get(0).getRentalId())) {
                        if (!this.fragment.bluetoothUnlock)
                            this.fragment.bluetoothUnlock = true;
                    }
            }

            // Online, the Bluetooth unlock is chosen only when the token, the unlock flag and an
            // enabled adapter all hold. Offline with a token, a missing or disabled adapter leads
            // to a prompt to enable Bluetooth. Offline without a token, the booking buttons are
            // reset.
            if (RentalAppState.isNetworkAvailable(this.fragment.getContext())) {
                if (this.fragment.bluetoothToken != null && this.fragment.bluetoothUnlock &&
                        this.fragment.bluetoothAdapter != null && this.fragment.bluetoothAdapter.isEnabled())
                    this.fragment.confirmOpenVehicle();
                else
                    this.fragment.openPickupFlow();
            } else {
                if (fragment.bluetoothToken != null && this.fragment.bluetoothUnlock) {
                    if (this.fragment.bluetoothAdapter != null && this.fragment.bluetoothAdapter.isEnabled())
                        this.fragment.confirmOpenVehicle();
                    else
                        this.fragment.promptEnableBluetooth();
                } else
                    this.fragment.setBookingButtons(false);
            }
        } else {
            BookingMapFragment.showPermissionSettingsDialog(this.fragment, this.fragment.getActivity());
        }
    }
}
