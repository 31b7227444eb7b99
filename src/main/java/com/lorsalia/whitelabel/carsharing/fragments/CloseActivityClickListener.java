/*
 * Closes the activity that hosts a NextActiveBookingFragment when the listened view is clicked.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final NextActiveBookingFragment fragment;

    CloseActivityClickListener(NextActiveBookingFragment owner){
        this.fragment = owner;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
