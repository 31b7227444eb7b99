package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Opens the drawer on the fragment that owns the booking receiver.
 */
class CloseClickListener implements View.OnClickListener {

    final NextActiveBookingFragment.BookingCheckReceiver listener;

    CloseClickListener(NextActiveBookingFragment.BookingCheckReceiver listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.parentFragment.openDrawer();
    }
}
