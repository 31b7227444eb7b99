/*
 * A MapMode for several vehicles. It hides the rental and SOS menu actions, frames the camera
 * around the vehicle list, and draws the user's position through UserLocationMarker with a fixed
 * icon and green colour. The list starts empty and setVehicle ignores its argument, so getBounds
 * returns null for as long as the list stays empty. Zooming animates the camera to the user's
 * location with a 60 sp margin.
 */
package com.lorsalia.whitelabel.carsharing.map;

import android.app.Activity;
import android.location.Location;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;
import com.lorsalia.whitelabel.carsharing.UserLocationMarker;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;

import java.util.ArrayList;

public class MultiVehicleMode implements MapMode {
    private Activity activity;
    private UserLocationMarker mapHelper;
    /**
     * Starts empty and is read only by getBounds.
     */
    private ArrayList<Veicolo> vehicles;

    public MultiVehicleMode(Activity activity, UserLocationMarker mapHelper) {
        this.activity = activity;
        vehicles = new ArrayList<>();
        this.mapHelper = mapHelper;
    }

    public void setVehicle(Veicolo vehicle) {
        //do nothing!
    }

    /**
     * The position is updated first, then the same icon and green colour are applied again on
     * every location update.
     */
    private void addLocationMarker(GoogleMap map, Location location) {
        mapHelper.updatePosition(location, map);
        mapHelper.setMarkerIcon(BitmapDescriptorFactory.fromResource(R.drawable.posizione_utente));
        mapHelper.setColor(activity.getResources().getColor(R.color.green_text));
    }

    @Override
    public void configureMenu(Menu menu) {
        // Either item may be missing from the menu, hence the null checks; hidden items stay
        // hidden until other code shows them again.
        MenuItem itemNoleggio = menu.findItem(R.id.action_noleggio);
        if (itemNoleggio != null)
            itemNoleggio.setVisible(false);
        MenuItem itemSos = menu.findItem(R.id.action_sos);
        if (itemSos != null)
            itemSos.setVisible(false);
    }

    @Override
    public LatLngBounds getBounds() {
        // The bounds grow to include each vehicle's position in the list. With no vehicle there
        // are no bounds, as in SingleVehicleMode.
        if (vehicles.isEmpty()) return null;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // For example, vehicles at (45.0, 9.0) and (45.1, 9.2) give bounds with southwest (45.0,
        // 9.0) and northeast (45.1, 9.2).
        for(Veicolo v : vehicles) {
            builder.include(v.getPosition());
        }
        return builder.build();
    }

    @Override
    public void zoomToLocation(GoogleMap map, Location location, int padding) {
        // A null location does nothing and leaves the camera where it is.
        if (location != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            // The builder holds only the user's point when padBounds gets the padding, before the
            // bounds are built.
            MapBoundsUtils.padBounds(builder, padding);
            // 60 sp in pixels for the current display: 165 px at density 2.75 with the default
            // font scale. Used as the camera margin.
            int marginPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    60,
                    activity.getResources().getDisplayMetrics());
            // Animated, whereas SingleVehicleMode jumps the camera straight to the new bounds.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), marginPx));
        }
    }

    public void updateLocation(GoogleMap map, Location location) {
        addLocationMarker(map, location);
    }
}
