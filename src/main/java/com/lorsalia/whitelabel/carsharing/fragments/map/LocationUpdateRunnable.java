/*
 * Deferred task that hands one location, captured at construction, to the fragment's location
 * strategy together with the map.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.location.Location;

class LocationUpdateRunnable implements Runnable {
    final ChargingMapFragment owner;
    final Location location;

    LocationUpdateRunnable(ChargingMapFragment owner, Location location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void run() {
        // owner.map is read when run executes, not when the task was created.
        this.owner.locationStrategy.updateLocation(this.owner.map, this.location);
    }
}
