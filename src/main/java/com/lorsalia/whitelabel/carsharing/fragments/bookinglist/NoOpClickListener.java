/*
 * Click listener with an empty onClick. BookingListFragment sets it on the calendar button, so
 * those taps do nothing.
 */
package com.lorsalia.whitelabel.carsharing.fragments.bookinglist;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final BookingListFragment fragment;

    NoOpClickListener(BookingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
