package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Destination spinner: the choice stays as made; it is read when the search is sent.
 */
class ParkingLotSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CreateBookingActivity activity;

    ParkingLotSpinnerListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
