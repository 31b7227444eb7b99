package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * Passes the clicked marker to every non-null clusterer in turn. It always returns true, whichever
 * clusterer matched.
 */
class MarkerClickListener implements com.google.android.gms.maps.c_2.e {
    final GMapFragment fragment;

    MarkerClickListener(GMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public boolean a(com.google.android.gms.maps.model.e marker) {
        if (fragment.vehicleClusterer!=null) {fragment.vehicleClusterer.a(marker);}
        if (fragment.parkingLotClusterer!=null) {fragment.parkingLotClusterer.a(marker);}
        if (fragment.bikeParkingClusterer!=null) {fragment.bikeParkingClusterer.a(marker);}
        return true;
    }
}
