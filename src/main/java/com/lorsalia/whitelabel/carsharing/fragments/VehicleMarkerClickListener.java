/*
 * Handles a tap on a single vehicle marker. It zooms the map to the vehicle, stores it as the
 * selected vehicle in appState, and then shows either the vehicle's location or its info.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.model.Veicolo;

class VehicleMarkerClickListener implements com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<Veicolo> {

    final BookingMapFragment mapFragment;

    VehicleMarkerClickListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onClusterItemClick(final Veicolo veicolo) {

        mapFragment.markerController.zoomToLocation(mapFragment.map,mapFragment.vehicleLocation(veicolo), 10000);
        // Stored before the branch, so appState already holds this vehicle when either display
        // path runs.
        mapFragment.appState.setVehicle(veicolo);

        // A rented vehicle shows its location instead of the info panel.
        if (veicolo.isNoleggiata()) {
            mapFragment.showVehicleLocation();
        } else {
            BookingMapFragment.showVehicleInfo(mapFragment, veicolo);
        }

        return true;
    }
}
