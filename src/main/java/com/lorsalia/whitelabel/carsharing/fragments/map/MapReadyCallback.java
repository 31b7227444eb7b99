/*
 * Receives the ready GoogleMap and stores it on the fragment. It then turns on the my-location
 * layer, attaches the map to the location provider and creates the overlay controller tinted with
 * the green_text colour.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.MapOverlayController;

class MapReadyCallback implements OnMapReadyCallback {
    final ChargingMapFragment owner;

    MapReadyCallback(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first because enableMyLocation and the following steps read owner.map
        // rather than the parameter.
        this.owner.map = googleMap;
        if (this.owner.map != null) {
            this.owner.enableMyLocation();
        }
        if (this.owner.map != null) {
            this.owner.locationProvider.setMap(this.owner.map);
            this.owner.mapTracker = new MapOverlayController(this.owner.map, this.owner.getActivity().getApplicationContext(), this.owner.getResources().getColor(R.color.green_text));
        }
    }
}
