/*
 * Dismisses the given alert dialog when clicked and takes no further action on the car booking
 * fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ProcessDismissClick implements View.OnClickListener {

    final CarBookingFragment cancelFragment;
    final CustomAlertDialog dialog;

    ProcessDismissClick(final CarBookingFragment ob, final CustomAlertDialog dialog) {
        this.cancelFragment = ob;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){

        this.dialog.dismiss();
    }
}
