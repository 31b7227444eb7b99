/*
 * Forwards every click to the map fragment's static view-selector handler, passing the owning
 * fragment and the clicked view.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class DelegateClick implements View.OnClickListener {

    final BookingMapFragment fragment;

    DelegateClick(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(View v) {

        BookingMapFragment.onViewSelectorClicked(this.fragment, v);
    }
}
