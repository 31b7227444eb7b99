package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class ListToggleClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    ListToggleClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // This click only calls zoomOut on the owning fragment.
        this.owner.zoomOut();
    }
}
