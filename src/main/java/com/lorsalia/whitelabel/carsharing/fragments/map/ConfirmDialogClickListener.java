/*
 * Dialog button handler that starts the fragment's location-permission check again.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final ChargingMapFragment owner;

    ConfirmDialogClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the negative and neutral buttons do nothing.
        if (which == -1) {
            this.owner.checkLocationPermissions();
        }
    }
}
