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
    public boolean a(com.google.android.gms.maps.model.Marker marker) {
        // Short-circuits: for the selected car's marker super.a is never called.
        // getCarDetailsFragment() must not be null.
        return marker.equals(this.mapFragment.getCarDetailsFragment().getMarker()) || super.a(marker);
    }
}
