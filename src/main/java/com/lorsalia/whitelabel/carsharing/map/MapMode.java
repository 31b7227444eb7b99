/*
 * Contract for a map display mode: it takes a vehicle, adjusts the options menu, supplies camera
 * bounds, and moves or redraws the user's position marker on a GoogleMap.
 */
package com.lorsalia.whitelabel.carsharing.map;

import android.location.Location;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

public interface MapMode {
    void setVehicle(Veicolo vehicle);

    void configureMenu(Menu menu);

    LatLngBounds getBounds();

    void zoomToLocation(GoogleMap map, Location location, int padding);

    void updateLocation(GoogleMap map, Location location);
}
