/*
 * Click handler that calls the charging map fragment's zoomIn on every tap, whatever view was
 * pressed.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    ZoomInClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.zoomIn();
    }
}
