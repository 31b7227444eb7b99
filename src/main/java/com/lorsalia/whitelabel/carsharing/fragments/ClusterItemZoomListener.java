package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;

/**
 * Cluster tap handler for bike parking lots.
 */
class ClusterItemZoomListener implements b.b.d.a.a.d.b_2<BikeParkingLot> {
    final BookingMapFragment mapFragment;

    ClusterItemZoomListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean a(b.b.d.a.a.a_2<BikeParkingLot> cluster) {
        MapBoundsUtils.boundsOfBikeParkingLots(cluster);
        com.google.android.gms.maps.c_2 googleMap = this.mapFragment.googleMap;
        // Adds one zoom step to the value from a().b, e.g. 12.0 becomes 13.0, so each tap goes one
        // step further.
        float currentZoom = googleMap.a().b + 1.0f;
        googleMap.a(com.google.android.gms.maps.b_2.a(cluster.getPosition(),
                currentZoom));
        // Always true.
        return true;
    }
}
