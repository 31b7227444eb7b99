/*
 * Centres the map on the user's last known location when location permission is granted; otherwise
 * it shows the fragment's permission settings dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class LocationPermissionClick implements View.OnClickListener {

    final BookingMapFragment fragment;

    LocationPermissionClick(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(View view) {

        // Both the coarse and the fine check must return 0. If either fails, no zoom happens and
        // the settings dialog opens instead.
        if ((PermissionCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
                && (PermissionCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0)) {

            this.fragment.markerController.zoomToLocation(this.fragment.map, this.fragment.locationHelper.getLastLocation(), 1000);

        } else {
            BookingMapFragment.showPermissionSettingsDialog(this.fragment, this.fragment.getActivity());
        }
    }
}
