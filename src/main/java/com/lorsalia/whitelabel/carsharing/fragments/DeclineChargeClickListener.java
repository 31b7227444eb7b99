/*
 * Decline button of a charge dialog: it dismisses the dialog, then opens the host's dropoff
 * information rather than the pre-dropoff step.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class DeclineChargeClickListener implements View.OnClickListener {
    final BookingMapFragment host;
    final CustomAlertDialog dialog;

    DeclineChargeClickListener(BookingMapFragment host, CustomAlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        host.openDropoffInfo();
    }
}
