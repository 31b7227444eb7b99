package com.lorsalia.whitelabel.carsharing.fragments;

/**
 * Click handler that claims the marker of the currently selected car before the inherited handling
 * runs.
 */
class SelectedMarkerClickListener extends b.b.d.a.a_2 {
    final BookingMapFragment mapFragment;

    SelectedMarkerClickListener(BookingMapFragment bookingMapFragment, com.google.android.gms.maps.c_2 map) {
        super(map);
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean a(com.google.android.gms.maps.model.e marker) {
        // Short-circuits: for the selected car's marker super.a is never called.
        // getCarDetailsFragment() must not be null.
        return marker.equals(this.mapFragment.getCarDetailsFragment().getMarker()) || super.a(marker);
    }
}
