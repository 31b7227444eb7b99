/*
 * Handles a tap on a cluster of bike parking lots by animating the camera onto the cluster's
 * centre, one zoom level closer, so repeated taps split the cluster step by step.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;

class ClusterItemZoomListener implements com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<BikeParkingLot> {
    final BookingMapFragment mapFragment;

    ClusterItemZoomListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean onClusterClick(com.google.maps.android.clustering.Cluster<BikeParkingLot> cluster) {
        MapBoundsUtils.boundsOfBikeParkingLots(cluster);
        com.google.android.gms.maps.GoogleMap googleMap = this.mapFragment.map;
        // Adds one zoom step to the value from getCameraPosition().zoom, e.g. 12.0 becomes 13.0, so each tap goes one
        // step further.
        float currentZoom = googleMap.getCameraPosition().zoom + 1.0f;
        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                currentZoom));
        // Returning true stops the cluster manager's own click handling, so only this camera move
        // happens.
        return true;
    }
}
