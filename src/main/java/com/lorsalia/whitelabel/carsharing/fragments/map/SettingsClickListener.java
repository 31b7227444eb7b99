/*
 * Settings button of the charging map: each tap opens the fragment's charge points dialog,
 * whatever view was pressed.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    SettingsClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.showChargePointsDialog();
    }
}
