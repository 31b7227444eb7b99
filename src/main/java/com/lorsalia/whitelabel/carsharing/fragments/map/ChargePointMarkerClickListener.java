/*
 * Routes map marker clicks three ways. The fragment's own map-state marker is swallowed. Markers
 * outside the fragment's marker list go on to the library's MarkerManager dispatch. Listed markers
 * open the charge point whose description equals the marker title.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

class ChargePointMarkerClickListener extends com.google.maps.android.MarkerManager {
    final ChargingMapFragment owner;

    ChargePointMarkerClickListener(ChargingMapFragment owner, GoogleMap googleMap) {
        super(googleMap);
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so nothing opens for this marker.
        if (marker.equals(this.owner.getMapState().getMarker())) {
            return true;
        }
        // A null list is handled like a marker that is not listed, so the click still reaches the
        // parent dispatch.
        if (this.owner.markers == null || !this.owner.markers.contains(marker)) {
            return super.onMarkerClick(marker);
        }
        // The marker's title is matched against each description, ignoring case; the first
        // match wins, and no match returns false.
        String markerTitle = marker.getTitle();
        for (ChargePoint cp : this.owner.chargePoints) {
            if (cp.getDescription().equalsIgnoreCase(markerTitle)) {
                this.owner.showChargePoint(cp);
                return true;
            }
        }
        return false;
    }
}
