/*
 * Runs the fragment's location search when the search button is tapped, passing the tapped view
 * along.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    SearchButtonClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.searchLocation(v);
    }
}
