/*
 * Fans each map marker tap out to the vehicle, parking-lot and bike-parking clusterers, skipping
 * any that is null, so every built clusterer sees every tap.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

class MarkerClickDispatcher2 implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
    final BookingMapFragment mapFragment;

    MarkerClickDispatcher2(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        if (this.mapFragment.vehicleClusterer != null) {
            this.mapFragment.vehicleClusterer.onMarkerClick(marker);
        }
        if (this.mapFragment.parkingLotClusterer != null) {
            this.mapFragment.parkingLotClusterer.onMarkerClick(marker);
        }
        if (this.mapFragment.bikeParkingClusterer != null) {
            this.mapFragment.bikeParkingClusterer.onMarkerClick(marker);
        }
        // Always returns true, whatever the clusterers do, so the map never centres on the marker
        // or opens its info window by itself.
        return true;
    }
}
