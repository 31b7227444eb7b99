/*
 * Keeps tracking the position for a map instead of stopping at one fix. startLocating only
 * connects apiClient, so onConnected asks for live updates with no cached-fix check and no
 * timeout. Every update, accurate or not, is stored as lastLocation and passed to the listener set
 * through setListener. setMap starts tracking, and startMapUpdates and stopMapUpdates act only
 * after a map has been set.
 */
package com.lorsalia.whitelabel.carsharing.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class MapLocationFinder extends LocationFinder {
    private Location lastLocation;
    private com.google.android.gms.maps.GoogleMap map;

    public MapLocationFinder(Activity activity) {
        super(activity, 500.0f);
        this.activity = activity;
    }

    @Override
    public void startLocating(LocationCallback aListener) {
        // The argument is ignored, so the listener must come from setListener.
        this.apiClient.connect();
    }

    public void setListener(LocationCallback aListener) {
        this.listener = aListener;
    }

    @Override
    public void stopUpdates() {
        // Unlike the base version, this does not cancel a timeout.
        if (this.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, (LocationListener) this);
            this.apiClient.disconnect();
        }
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    public LatLng getLatLng() {
        // Null until the first update arrives.
        if (this.lastLocation != null) {
            return new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        }
        return null;
    }

    public boolean isConnected() {
        return this.apiClient.isConnected();
    }

    public void stopMapUpdates() {
        if (this.map != null) {
            stopUpdates();
        }
    }

    public void startMapUpdates() {
        if (this.map != null) {
            startLocating(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Stored before the listener call, so lastLocation stays current even if the listener
            // is null and the call throws.
            this.lastLocation = location;
            this.listener.onLocation(location);
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    public void setMap(com.google.android.gms.maps.GoogleMap aMap) {
        this.map = aMap;
        startLocating(null);
    }
}
