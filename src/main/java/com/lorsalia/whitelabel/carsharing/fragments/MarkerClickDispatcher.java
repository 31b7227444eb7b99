/*
 * Google Map marker-click listener that hands each tapped marker to every existing clusterer of
 * BookingMapFragment in turn.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickDispatcher implements GoogleMap.OnMarkerClickListener {

    final BookingMapFragment mapFragment;

    MarkerClickDispatcher(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The clusterers' return values are ignored; each non-null clusterer sees the marker
        // whether or not an earlier one handled it.
        if (mapFragment.vehicleClusterer != null) {
            mapFragment.vehicleClusterer.onMarkerClick(marker);
        }
        if (mapFragment.parkingLotClusterer != null) {
            mapFragment.parkingLotClusterer.onMarkerClick(marker);
        }
        if (mapFragment.bikeParkingClusterer != null) {
            mapFragment.bikeParkingClusterer.onMarkerClick(marker);
        }
        // Returning true consumes every tap, so the map never applies its default camera move or
        // info window for any marker.
        return true;
    }
}
