/*
 * Confirm button of a charge dialog: it closes the dialog, then opens the host's pre-dropoff step.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConfirmChargeClickListener implements View.OnClickListener {
    final BookingMapFragment host;
    final CustomAlertDialog dialog;

    ConfirmChargeClickListener(BookingMapFragment host, CustomAlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closed when openPreDropoff runs.
        dialog.dismiss();
        host.openPreDropoff();
    }
}
