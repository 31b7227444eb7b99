package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

/**
 * Centres the camera on the tapped vehicle cluster with a zoom of 6 above googleMap.a().b, and
 * returns true to mark the tap handled.
 */
class MapFragmentDelegate implements b.b.d.a.a.d.b_2<Veicolo> {

    final BookingMapFragment mapFragment;

    MapFragmentDelegate(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean a(b.b.d.a.a.a_2<Veicolo> cluster) {

        MapBoundsUtils.boundsOfVehicles(cluster);

        // 6 rappresenta la girata dello zoom da usare quando si clicca su di un
 // cluster composto da più veicoli. Quindi solo l'azione di zoom su di un cluster
        mapFragment.googleMap.a( com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom( cluster.getPosition(),
                mapFragment.googleMap.a().b + 6) );
        return true;
    }
}
