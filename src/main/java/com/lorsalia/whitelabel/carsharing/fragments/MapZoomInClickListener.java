/*
 * Each click calls the map fragment's zoomIn; the tapped view is ignored, so one instance can
 * serve several buttons.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Zooms the map in on click.
 */
class MapZoomInClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    MapZoomInClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.zoomIn();
    }
}
