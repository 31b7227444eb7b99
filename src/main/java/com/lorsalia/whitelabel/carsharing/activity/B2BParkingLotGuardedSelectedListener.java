/*
 * When an item is picked in a parking lot spinner, moves the activity's dropoffAreaSpinner to the
 * same lot, unless an existing booking is being modified.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class B2BParkingLotGuardedSelectedListener implements AdapterView.OnItemSelectedListener {
    final B2BModifyBookingActivity activity;

    B2BParkingLotGuardedSelectedListener(B2BModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The copy is skipped only when modifyBookingId is non-null and positive, for example 42.
        // A null, zero or negative id lets the copy run.
        if (!(this.activity.modifyBookingId != null && this.activity.modifyBookingId > 0)) {
            ParkingLot parkingLot = this.activity.parkingLots.get(pos);
            // indexOf returns the first equal entry, so this equals pos unless an equal lot
            // appears earlier in parkingLots.
            this.activity.dropoffAreaSpinner.setSelection(this.activity.parkingLots.indexOf(parkingLot));
        }
    }
}
