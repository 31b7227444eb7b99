/*
 * Closes the dialog and opens the system location source settings screen, where location services
 * can be switched on.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class LocationSettingsClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;
    final CustomAlertDialog dialog;

    LocationSettingsClickListener(ChargingMapFragment owner, CustomAlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the settings screen starts, so it is no longer showing
        // when the user comes back.
        this.dialog.dismiss();
        this.owner.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
