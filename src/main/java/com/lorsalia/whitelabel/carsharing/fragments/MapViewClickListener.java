/*
 * Click handler holding the BookingMapFragment it was built for. One instance can serve several
 * views, since the clicked view travels with each call.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Forwards the click, with its view, to searchLocation.
 */
class MapViewClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    MapViewClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.searchLocation(view);
    }
}
