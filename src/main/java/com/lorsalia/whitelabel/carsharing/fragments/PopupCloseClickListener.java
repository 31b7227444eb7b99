/*
 * Close button handler that hides the booking map fragment's popup, whatever view was clicked.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class PopupCloseClickListener implements View.OnClickListener {
    final BookingMapFragment fragment;

    PopupCloseClickListener(BookingMapFragment owner) {
        this.fragment = owner;

    }

    @Override
    public void onClick(View v) {
        fragment.hidePopup();
    }
}
