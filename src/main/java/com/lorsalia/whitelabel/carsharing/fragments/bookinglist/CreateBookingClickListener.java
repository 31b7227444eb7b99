/*
 * Starts CreateBookingActivity_B2B from the fragment's activity on click. BookingListFragment
 * attaches it to its create-booking button; the fragment must be attached so getActivity() returns
 * an activity.
 */
package com.lorsalia.whitelabel.carsharing.fragments.bookinglist;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity_B2B;

class CreateBookingClickListener implements View.OnClickListener {
    final BookingListFragment fragment;

    CreateBookingClickListener(BookingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CreateBookingActivity_B2B.class);
        fragment.startActivity(intent);
    }
}
