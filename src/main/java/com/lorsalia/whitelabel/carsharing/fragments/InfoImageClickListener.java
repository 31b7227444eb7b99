package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Info icon next to the end-rental text: shows how the rental is ended, with a close button.
 */
class InfoImageClickListener implements View.OnClickListener {
    final ActiveBookingFragment owner;

    InfoImageClickListener(ActiveBookingFragment activeBookingFragment) {
        this.owner = activeBookingFragment;
    }

    @Override
    public void onClick(View view) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this.owner.getActivity());
        alertDialog.setTitle(R.string.termina_noleggio_testoPt1);
        alertDialog.setMessage(R.string.termina_noleggio_testo2);
        alertDialog.setPositiveButton(R.string.button_close, new DismissButtonClickListener(this.owner, alertDialog));
        alertDialog.show();
    }
}
