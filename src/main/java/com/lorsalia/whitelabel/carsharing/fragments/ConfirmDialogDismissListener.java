/*
 * Closes the CustomAlertDialog it was built with when that dialog's button is clicked. It does
 * nothing else with the view or with the BookingOngoingClickListener it holds.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConfirmDialogDismissListener implements View.OnClickListener {
    final BookingOngoingClickListener parent;
    final CustomAlertDialog dialog;

    ConfirmDialogDismissListener(BookingOngoingClickListener bookingOngoingClickListener, CustomAlertDialog customAlertDialog) {
        this.parent = bookingOngoingClickListener;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
