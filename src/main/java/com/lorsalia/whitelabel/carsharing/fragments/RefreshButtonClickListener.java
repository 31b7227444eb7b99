/*
 * Each click calls startAlarmPolling on the map fragment given at construction, without inspecting
 * the clicked view or checking whether polling already runs.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Starts alarm polling on the map fragment.
 */
class RefreshButtonClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    RefreshButtonClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.startAlarmPolling();
    }
}
