/*
 * Routes marker taps on the booking map. A tap on the user-location marker is consumed, a tap on a
 * station parking-lot marker opens that lot's info, and every other marker goes to the parent
 * MarkerManager's per-collection handling.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class ClusterMarkerClickHandler extends com.google.maps.android.MarkerManager {

    final BookingMapFragment mapFragment;

    ClusterMarkerClickHandler(BookingMapFragment mapFragment, GoogleMap googleMap) {
        super(googleMap);
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // A tap on the user-location marker does nothing here but falls through to return true, so
        // the map's default tap handling is suppressed.
        if (marker.equals(mapFragment.getUserLocationMarker().getMarker())) {

        } else if (mapFragment.parkingLotMarkers != null
                 && mapFragment.parkingLotMarkers.contains(marker)) {

            // Concatenating with an empty string turns a null title into "null" instead of
            // throwing.
            String markerId = "" + marker.getTitle();

            for (ParkingLot pl: mapFragment.b2bMapHandler.getStationBasedParkingLots()) {

                // Lots are matched by comparing their id as text, ignoring case; a marker titled
                // "42" opens the lot whose id is 42, and the first match wins.
                if ((pl.getId() + "").equalsIgnoreCase(markerId)) {
                    BookingMapFragment.showParkingLotInfo(mapFragment, pl);
                    return true;
                }
            }

            // No station lot matched the title, so false leaves the map's default marker behaviour
            // in place.
            return false;

        } else {
            return super.onMarkerClick(marker);
        }

        return true;
    }
}
