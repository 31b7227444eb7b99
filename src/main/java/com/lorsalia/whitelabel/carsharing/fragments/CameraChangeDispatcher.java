/*
 * A GoogleMap keeps one camera-change listener at a time, so this one forwards each camera move to
 * the fragment's vehicle, parking-lot and bike-parking clusterers, and each of them re-clusters
 * for the new position.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeDispatcher implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    final BookingMapFragment mapFragment;

    CameraChangeDispatcher(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any clusterer that is not yet built is null and is skipped.
        if (this.mapFragment.vehicleClusterer != null) {
            this.mapFragment.vehicleClusterer.onCameraChange(cameraPosition);
        }
        if (this.mapFragment.parkingLotClusterer != null) {
            this.mapFragment.parkingLotClusterer.onCameraChange(cameraPosition);
        }
        if (this.mapFragment.bikeParkingClusterer != null) {
            this.mapFragment.bikeParkingClusterer.onCameraChange(cameraPosition);
        }
    }
}
