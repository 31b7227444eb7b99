/*
 * Click handler that opens the drawer of the parent fragment, reached through the
 * BookingCheckReceiver it was given.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class BookingOngoingDrawerListener implements View.OnClickListener {

    final NextActiveBookingFragment.BookingCheckReceiver listener;

    BookingOngoingDrawerListener(NextActiveBookingFragment.BookingCheckReceiver listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The receiver's parentFragment is read at click time, so it must be non-null by then.
        listener.parentFragment.openDrawer();
    }
}
