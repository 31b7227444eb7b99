/*
 * A MapMode built around one vehicle. setVehicle stores it, and getBounds returns bounds covering
 * only its position, or null before a vehicle is set. The menu is left unchanged, and zooming
 * jumps the camera to the user's location with a 60 sp margin. updateLocation moves the user
 * marker and then sets its icon and green colour.
 */
package com.lorsalia.whitelabel.carsharing.map;

import android.app.Activity;
import android.location.Location;
import android.util.TypedValue;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.UserLocationMarker;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

public class SingleVehicleMode implements MapMode {
    private Activity activity;
    private RentalAppState store;
    private UserLocationMarker mapHelper;
    /**
     * Null until setVehicle is called, and set back to null if null is passed.
     */
    private Veicolo vehicle;

    public SingleVehicleMode(Activity activity, RentalAppState store, UserLocationMarker mapHelper) {
        this.activity = activity;
        this.store = store;
        this.mapHelper = mapHelper;
    }

    private void addLocationMarker(GoogleMap map, Location location) {
        mapHelper.updatePosition(location, map);
    }

    /**
     * Leaves every menu item as it is, whereas MultiVehicleMode hides the rental and SOS actions.
     */
    @Override
    public void configureMenu(Menu menu) {
    }

    @Override
    public LatLngBounds getBounds() {
        if (vehicle != null) {
            // Bounds built from one point share their southwest and northeast corner, so a vehicle
            // at (45.0, 9.0) gives a zero-size box at that spot.
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(vehicle.getPosition());
            return builder.build();
        } else
            return null;
    }

    @Override
    public void zoomToLocation(GoogleMap map, Location location, int padding) {
        // A null location does nothing.
        if (location != null) {
            LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pos);
            MapBoundsUtils.padBounds(builder, padding);
            // 60 sp converted to pixels (180 px at a scaled density of 3) and passed as the camera
            // padding, not as a width.
            int screenWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    60,
                    activity.getResources().getDisplayMetrics());
            // moveCamera jumps without animation; with a padding argument, newLatLngBounds
            // requires the map to have been laid out, or the Maps API throws.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), screenWidth));
        }
    }

    @Override
    public void updateLocation(GoogleMap map, Location location) {
        // The marker position is set first, then the icon and colour are applied again on every
        // call.
        addLocationMarker(map, location);
        mapHelper.setMarkerIcon(BitmapDescriptorFactory.fromResource(R.drawable.posizione_utente));
        mapHelper.setColor(activity.getResources().getColor(R.color.green_text));
    }

    @Override
    public void setVehicle(Veicolo vehicle) {
        this.vehicle = vehicle;
    }
}
