/*
 * Empties the search field and hides its clear button straight away, without waiting for the text
 * watcher's empty-text check.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    ClearSearchClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.searchText.setText("");
        this.owner.searchCancelButton.setVisibility(View.INVISIBLE);
    }
}
