/*
 * Copies every parking lot selection onto the activity's dropoffAreaSpinner. Unlike the guarded
 * variant, it ignores whether a booking is being modified.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class B2BParkingLotSelectedListener implements AdapterView.OnItemSelectedListener {
    final B2BModifyBookingActivity activity;

    B2BParkingLotSelectedListener(B2BModifyBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos must be a valid index into parkingLots. The drop-off position is the first index of
        // an equal lot, which is pos itself unless a duplicate comes earlier.
        ParkingLot parkingLot = this.activity.parkingLots.get(pos);
        this.activity.dropoffAreaSpinner.setSelection(this.activity.parkingLots.indexOf(parkingLot));
    }
}
