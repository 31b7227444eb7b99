/*
 * Dialog button handler for CreateBookingActivity_B2B that sets its refuseRequired flag to true
 * and then closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class BookingRefuseCancelListener implements View.OnClickListener {
    final CreateBookingActivity_B2B bookingActivity;
    final CustomAlertDialog dialog;

    BookingRefuseCancelListener(CreateBookingActivity_B2B bookingActivity, CustomAlertDialog dialog) {
        this.bookingActivity = bookingActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        // The flag is set before dismiss, so it already holds when the dialog goes away; this
        // listener never sets it back to false.
        bookingActivity.refuseRequired = true;
        dialog.dismiss();

    }
}
