/*
 * Keeps the destination spinner in step with the deposit spinner: each choice of a lot selects the
 * same lot among the destinations.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

/**
 * Deposit spinner: the drop-off (destination) spinner follows the chosen lot.
 */
class ParkingLotSelectionListener implements AdapterView.OnItemSelectedListener {
    final CreateBookingActivity activity;

    ParkingLotSelectionListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ParkingLot selectedParkingLot = activity.parkingLots.get(position);
        // indexOf returns the first equal lot, so without duplicates it equals position; choosing
        // position 3 selects entry 3 of the destination spinner, whose entries must therefore
        // follow parkingLots order.
        activity.destinationSpinner.setSelection(activity.parkingLots.indexOf(selectedParkingLot));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
