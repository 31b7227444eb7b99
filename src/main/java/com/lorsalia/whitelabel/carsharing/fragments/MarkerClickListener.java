/*
 * Offers each marker click to every clusterer of a BookingMapFragment that is not null.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
    final BookingMapFragment fragment;

    MarkerClickListener(BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        if (fragment.vehicleClusterer!=null) {fragment.vehicleClusterer.onMarkerClick(marker);}
        if (fragment.parkingLotClusterer!=null) {fragment.parkingLotClusterer.onMarkerClick(marker);}
        if (fragment.bikeParkingClusterer!=null) {fragment.bikeParkingClusterer.onMarkerClick(marker);}
        // Returning true consumes the click, so the map's default handling, centering and opening
        // the info window, does not run even when no clusterer took it.
        return true;
    }
}
