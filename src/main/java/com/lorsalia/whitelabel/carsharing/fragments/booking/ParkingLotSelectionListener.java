/*
 * Mirrors a parking lot selection into the fragment's drop-off spinner, so both show the same lot.
 * The position must index the fragment's parkingLots list.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;
import android.widget.AdapterView;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class ParkingLotSelectionListener implements AdapterView.OnItemSelectedListener {

    final ParkingLotBookingFragment form;

    ParkingLotSelectionListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ParkingLot parkingLot = form.parkingLots.get(position);
        // indexOf returns the first equal element. With distinct lots, position 2 selects index 2.
        // If an equal lot sits earlier, say at index 0, index 0 is selected instead.
        form.dropoffAreaSpinner.setSelection(form.parkingLots.indexOf(parkingLot));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
