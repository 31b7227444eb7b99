package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * Offers a clicked marker to every clusterer that exists, not just the first match.
 */
class MarkerClickDispatcher2 implements com.google.android.gms.maps.c_2.e {
    final BookingMapFragment mapFragment;

    MarkerClickDispatcher2(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean a(com.google.android.gms.maps.model.e marker) {
        // Missing clusterers are skipped. Each one present gets the same marker in a fixed order:
        // vehicles, parking lots, bikes.
        if (this.mapFragment.vehicleClusterer != null) {
            this.mapFragment.vehicleClusterer.a(marker);
        }
        if (this.mapFragment.parkingLotClusterer != null) {
            this.mapFragment.parkingLotClusterer.a(marker);
        }
        if (this.mapFragment.bikeParkingClusterer != null) {
            this.mapFragment.bikeParkingClusterer.a(marker);
        }
        // Always true, whether or not any clusterer exists or used the marker.
        return true;
    }
}
