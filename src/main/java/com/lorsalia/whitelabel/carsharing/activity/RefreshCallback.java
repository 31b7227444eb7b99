/*
 * Interface declaring a single no-argument, void callback named onLocationPermissionGranted.
 */
package com.lorsalia.whitelabel.carsharing.activity;

public interface RefreshCallback {
    public abstract void onLocationPermissionGranted();
}
