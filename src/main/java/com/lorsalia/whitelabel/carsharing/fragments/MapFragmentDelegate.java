package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

/**
 * Centres the camera on the tapped vehicle cluster with a zoom of 6 above googleMap.getCameraPosition().zoom, and
 * returns true to mark the tap handled.
 */
class MapFragmentDelegate implements com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<Veicolo> {

    final BookingMapFragment mapFragment;

    MapFragmentDelegate(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onClusterClick(com.google.maps.android.clustering.Cluster<Veicolo> cluster) {

        MapBoundsUtils.boundsOfVehicles(cluster);

        // 6 rappresenta la girata dello zoom da usare quando si clicca su di un
 // cluster composto da più veicoli. Quindi solo l'azione di zoom su di un cluster
        mapFragment.map.animateCamera( com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom( cluster.getPosition(),
                mapFragment.map.getCameraPosition().zoom + 6) );
        return true;
    }
}
