package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

/**
 * Same flow as the vehicle cluster handler, except the zoom rises by 1 above googleMap.a().b
 * instead of 6.
 */
class ParkingLotZoomListener implements b.b.d.a.a.d.b_2<ParkingLot> {

    final BookingMapFragment mapFragment;

    ParkingLotZoomListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean a(b.b.d.a.a.a_2<ParkingLot> cluster) {

        MapBoundsUtils.boundsOfParkingLots(cluster);

        // Questo rappresenta la girata dello zoom da usare quando si clicca su di un
 // cluster di parking lot per operare lo "zoom per mostrare le stazioni del cluster".
        mapFragment.googleMap.a( com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                cluster.getPosition(), mapFragment.googleMap.a().b + 1 ) );

        return true;
    }
}
