package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Destination spinner: the intermediate-stop spinner, which lists the same destinations, follows
 * the choice.
 */
class ParkingLotSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CreateBookingActivity activity;

    ParkingLotSpinnerListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < activity.depositIntermediateSpinner.getCount()) {
            activity.depositIntermediateSpinner.setSelection(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
