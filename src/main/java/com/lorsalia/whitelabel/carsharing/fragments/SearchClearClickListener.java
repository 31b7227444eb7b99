/*
 * Empties the map search field and hides its cancel button. INVISIBLE, unlike GONE, keeps the
 * button's space, so the layout does not shift.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;

    SearchClearClickListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public void onClick(View view) {
        this.mapFragment.searchText.setText("");
        this.mapFragment.searchCancelButton.setVisibility(View.INVISIBLE);
    }
}
