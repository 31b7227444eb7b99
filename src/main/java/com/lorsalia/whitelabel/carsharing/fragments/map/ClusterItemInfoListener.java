/*
 * Opens the detail for a single tapped charge point through the fragment's showChargePoint;
 * returning true marks the click as handled, so no default marker behaviour follows.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

class ClusterItemInfoListener implements com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<ChargePoint> {
    final ChargingMapFragment owner;

    ClusterItemInfoListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClusterItemClick(ChargePoint item) {
        this.owner.showChargePoint(item);
        return true;
    }
}
