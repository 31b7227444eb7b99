/*
 * Closes the dialog and opens the system screen where location sources are turned on, started from
 * the host fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class LocationSettingsClickListener2 implements View.OnClickListener {
    final BookingMapFragment host;
    final CustomAlertDialog dialog;

    LocationSettingsClickListener2(BookingMapFragment host, CustomAlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The intent uses the platform action for location source settings.
        host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
