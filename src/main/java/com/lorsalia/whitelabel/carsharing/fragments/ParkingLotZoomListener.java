package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

/**
 * Same flow as the vehicle cluster handler, except the zoom rises by 1 above googleMap.getCameraPosition().zoom
 * instead of 6.
 */
class ParkingLotZoomListener implements com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<ParkingLot> {

    final BookingMapFragment mapFragment;

    ParkingLotZoomListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onClusterClick(com.google.maps.android.clustering.Cluster<ParkingLot> cluster) {

        MapBoundsUtils.boundsOfParkingLots(cluster);

        // Questo rappresenta la girata dello zoom da usare quando si clicca su di un
 // cluster di parking lot per operare lo "zoom per mostrare le stazioni del cluster".
        mapFragment.map.animateCamera( com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                cluster.getPosition(), mapFragment.map.getCameraPosition().zoom + 1 ) );

        return true;
    }
}
