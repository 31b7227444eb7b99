package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Passes each camera change to all three clusterers, skipping any that is still null.
 */
class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    final BookingMapFragment fragment;

    CameraChangeListener(BookingMapFragment owner) {
        this.fragment = owner;
    }




    @Override
    public void a(CameraPosition cameraPosition) {
        if (fragment.vehicleClusterer!=null) {fragment.vehicleClusterer.addItem(cameraPosition);}
        if (fragment.parkingLotClusterer!=null) {fragment.parkingLotClusterer.addItem(cameraPosition);}
        if (fragment.bikeParkingClusterer!=null) {fragment.bikeParkingClusterer.addItem(cameraPosition);}
    }
}
