package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Starts alarm polling on the map fragment.
 */
class MapSearchClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    MapSearchClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.startAlarmPolling();
    }
}
