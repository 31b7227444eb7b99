package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Passes each camera change to all three clusterers, skipping any that is still null.
 */
class CameraChangeListener implements com.google.android.gms.maps.c_2.c_3 {
    final GMapFragment fragment;

    CameraChangeListener(GMapFragment owner) {
        this.fragment = owner;
    }




    @Override
    public void a(CameraPosition cameraPosition) {
        if (fragment.vehicleClusterer!=null) {fragment.vehicleClusterer.a(cameraPosition);}
        if (fragment.parkingLotClusterer!=null) {fragment.parkingLotClusterer.a(cameraPosition);}
        if (fragment.bikeParkingClusterer!=null) {fragment.bikeParkingClusterer.a(cameraPosition);}
    }
}
