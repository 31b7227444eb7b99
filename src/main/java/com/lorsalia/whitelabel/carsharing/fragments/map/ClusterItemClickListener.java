/*
 * Handles taps on a cluster by animating the camera to the cluster's position one zoom level
 * closer, for example from zoom 12.0 to 13.0.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.colonnine.ChargePoint;

class ClusterItemClickListener implements com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<ChargePoint> {
    final ChargingMapFragment owner;

    ClusterItemClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClusterClick(com.google.maps.android.clustering.Cluster<ChargePoint> cluster) {
        MapBoundsUtils.boundsOfChargePoints(cluster);
        // Zoom one level in, centred on the cluster
        this.owner.map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), this.owner.map.getCameraPosition().zoom + 1.0f));
        // True consumes the click, so the cluster manager's default handling does not also run.
        return true;
    }
}
