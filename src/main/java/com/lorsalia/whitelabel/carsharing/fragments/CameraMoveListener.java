/*
 * Forwards every map camera change to whichever of BookingMapFragment's vehicle, parking-lot and
 * bike-parking clusterers currently exist.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class CameraMoveListener implements GoogleMap.OnCameraChangeListener {

    final BookingMapFragment mapFragment;

    CameraMoveListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each clusterer is checked on its own, so one that has not been created yet is skipped
        // while the others still receive the new camera position.
        if (mapFragment.vehicleClusterer != null) {
            mapFragment.vehicleClusterer.onCameraChange(cameraPosition);
        }
        if (mapFragment.parkingLotClusterer != null) {
            mapFragment.parkingLotClusterer.onCameraChange(cameraPosition);
        }
        if (mapFragment.bikeParkingClusterer != null) {
            mapFragment.bikeParkingClusterer.onCameraChange(cameraPosition);
        }
    }
}
