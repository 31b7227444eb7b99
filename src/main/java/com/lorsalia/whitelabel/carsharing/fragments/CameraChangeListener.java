/*
 * Passes each map camera change on to the vehicle, parking lot and bike parking clusterers of a
 * BookingMapFragment, skipping any that is still null, so each one that exists sees the new camera
 * position.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    final BookingMapFragment fragment;

    CameraChangeListener(BookingMapFragment owner) {
        this.fragment = owner;
    }




    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (fragment.vehicleClusterer!=null) {fragment.vehicleClusterer.onCameraChange(cameraPosition);}
        if (fragment.parkingLotClusterer!=null) {fragment.parkingLotClusterer.onCameraChange(cameraPosition);}
        if (fragment.bikeParkingClusterer!=null) {fragment.bikeParkingClusterer.onCameraChange(cameraPosition);}
    }
}
