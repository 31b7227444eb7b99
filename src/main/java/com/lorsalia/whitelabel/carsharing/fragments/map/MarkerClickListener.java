/*
 * Forwards raw map marker clicks to the cluster manager whenever one exists.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final ChargingMapFragment owner;

    MarkerClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (this.owner.clusterManager != null) {
            this.owner.clusterManager.onMarkerClick(marker);
        }
        // Always true, even with no cluster manager, so the map never runs its default behaviour
        // of centring on the marker and opening an info window.
        return true;
    }
}
