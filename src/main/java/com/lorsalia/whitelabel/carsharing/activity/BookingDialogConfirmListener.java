/*
 * On the confirm button, copies the dialog's selected pair into the booking activity's
 * selectedRefuseReason field, then closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class BookingDialogConfirmListener implements View.OnClickListener {
    final CreateBookingActivity_B2B bookingActivity;
    final CustomAlertDialog dialog;

    BookingDialogConfirmListener(CreateBookingActivity_B2B bookingActivity, CustomAlertDialog dialog) {
        this.bookingActivity = bookingActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        // Once the dialog is dismissed, this field on the activity is the only place that still
        // holds the choice.
        bookingActivity.selectedRefuseReason = dialog.getSelectedPair();
        dialog.dismiss();
    }

}
