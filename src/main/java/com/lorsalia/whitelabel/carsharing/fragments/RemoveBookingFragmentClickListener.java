/*
 * Removes the fragment in the booking bike container from the activity when clicked. If the
 * listener's fragment is no longer attached to an activity, nothing happens.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class RemoveBookingFragmentClickListener implements View.OnClickListener {
    final BikeDepositDetailFragment fragment;

    RemoveBookingFragmentClickListener(BikeDepositDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            // The transaction is begun on the same support fragment manager that is read into
            // manager.
            FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            if (manager != null) {
                // The fragment is found by its container id, and commit schedules the removal to
                // run later instead of at once.
                transaction.remove(manager.findFragmentById(R.id.booking_bike_fragment));
                transaction.commit();
            }
        }
    }
}
