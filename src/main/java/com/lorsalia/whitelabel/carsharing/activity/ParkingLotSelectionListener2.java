/*
 * When a parking lot is picked in the bound spinner, selects the same lot in the activity's
 * destination deposit spinner.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class ParkingLotSelectionListener2 implements AdapterView.OnItemSelectedListener {
    final CreateBookingActivity_B2B activity;

    ParkingLotSelectionListener2(CreateBookingActivity_B2B activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        ParkingLot selectedParkingLot = activity.parkingLots.get(arg2);
        // indexOf returns the first element equal to the picked lot, so with equal duplicates the
        // destination gets the earlier position; without duplicates it matches arg2.
        activity.destinationDepositSpinner.setSelection(activity.parkingLots.indexOf(selectedParkingLot));
    }

    /**
     * Clearing the selection leaves the destination spinner unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
