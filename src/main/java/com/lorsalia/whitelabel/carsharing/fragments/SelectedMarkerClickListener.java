package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * Click handler that claims the marker of the currently selected car before the inherited handling
 * runs.
 */
class SelectedMarkerClickListener extends com.google.maps.android.MarkerManager {
    final BookingMapFragment mapFragment;

    SelectedMarkerClickListener(BookingMapFragment bookingMapFragment, com.google.android.gms.maps.GoogleMap map) {
        super(map);
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Short-circuits: for the selected car's marker super.onMarkerClick is never called.
        // getUserLocationMarker() is never null.
        return marker.equals(this.mapFragment.getUserLocationMarker().getMarker()) || super.onMarkerClick(marker);
    }
}
