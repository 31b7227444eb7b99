/*
 * Button listener that calls closeParkingLotFragment on the ParkingLotBookingFragment it was
 * given.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ParkingLotBookingFragment form;

    CloseClickListener(ParkingLotBookingFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.closeParkingLotFragment();
    }
}
