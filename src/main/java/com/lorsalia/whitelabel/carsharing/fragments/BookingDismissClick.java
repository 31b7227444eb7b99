/*
 * Dismisses the given alert dialog when its button is clicked and takes no further action on the
 * car booking fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class BookingDismissClick implements View.OnClickListener {

    final CarBookingFragment cancelFragment;
    final CustomAlertDialog dialog;

    BookingDismissClick(final CarBookingFragment ob, final CustomAlertDialog dialog) {
        this.cancelFragment = ob;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view){

        this.dialog.dismiss();
    }
}
