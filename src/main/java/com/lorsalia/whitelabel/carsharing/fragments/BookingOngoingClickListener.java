/*
 * On click, shows a CustomAlertDialog with the booking-ongoing title and message and a single OK
 * button. That button's ConfirmDialogDismissListener closes this same dialog, so the click does
 * nothing else.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class BookingOngoingClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    BookingOngoingClickListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(View view) {
        CustomAlertDialog dialog = new CustomAlertDialog(this.mapFragment.getActivity());
        dialog.setTitle(R.string.alert_title_booking_ongoing);
        dialog.setMessageResource(R.string.alert_message_booking_ongoing);
        // The dialog instance is passed in so the OK handler can dismiss it.
        dialog.setPositiveButton(R.string.button_ok, new ConfirmDialogDismissListener(this, dialog));
        dialog.show();
    }
}
