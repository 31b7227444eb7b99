/*
 * Close button handler for the charging map: each tap asks the fragment to hide its charging
 * detail.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class DetailCloseClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    DetailCloseClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.hideChargingDetail();
    }
}
