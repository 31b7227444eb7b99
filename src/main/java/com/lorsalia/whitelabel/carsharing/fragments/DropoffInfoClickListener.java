/*
 * Each click builds and shows a new alert dialog on the map fragment's activity, with a fixed
 * title and message and a single close button.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Info icon of the end-rental panel: shows how the rental is ended, with a close button.
 */
class DropoffInfoClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    DropoffInfoClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this.mapFragment.getActivity());
        alertDialog.setTitle(R.string.termina_noleggio_testoPt1);
        alertDialog.setMessage(R.string.termina_noleggio_testo2);
        // The close listener receives both the fragment and this dialog, so it acts on this
        // particular dialog instance.
        alertDialog.setPositiveButton(R.string.button_close, new SheetDismissClick(this.mapFragment, alertDialog));
        alertDialog.show();
    }
}
