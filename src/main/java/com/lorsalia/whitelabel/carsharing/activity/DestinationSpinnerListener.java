package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Intermediate-stop spinner: the choice stays as made; it is read when the booking is sent.
 */
class DestinationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CreateBookingActivity activity;

    DestinationSpinnerListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
