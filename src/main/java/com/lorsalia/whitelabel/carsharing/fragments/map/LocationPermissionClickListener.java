/*
 * Centres the map on the user's last known location when location permission is held, and
 * otherwise asks for it through the fragment's permission dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class LocationPermissionClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    LocationPermissionClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 0 is PackageManager.PERMISSION_GRANTED; coarse and fine location must both be granted,
        // so a single missing grant leads to the dialog.
        if (PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0 && PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
            this.owner.locationStrategy.zoomToLocation(this.owner.map, this.owner.locationProvider.getLastLocation(), 1000);
        } else {
            this.owner.showPermissionDialog(this.owner.getActivity());
        }
    }
}
