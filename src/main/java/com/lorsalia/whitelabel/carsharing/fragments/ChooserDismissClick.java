/*
 * Closes the booking-choice dialog fragment; ChooseBookingDialog attaches this handler to its
 * cancel button in onActivityCreated.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class ChooserDismissClick implements View.OnClickListener {

    final ChooseBookingDialog dialogFragment;

    ChooserDismissClick(final ChooseBookingDialog o) {
        this.dialogFragment = o;
    }

    @Override
    public void onClick(View v) {

        this.dialogFragment.dismiss();
    }
}
