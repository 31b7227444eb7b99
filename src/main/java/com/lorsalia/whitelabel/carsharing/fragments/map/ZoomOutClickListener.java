/*
 * Click handler that calls the charging map fragment's zoomOut on every tap, whatever view was
 * pressed.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    ZoomOutClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.zoomOut();
    }
}
