/*
 * Dismisses a dialog, then either requests fine location permission or, if it is already granted,
 * sets up Bluetooth for the active booking and opens the drop-off info.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class FineLocationClick implements View.OnClickListener {

    final ActiveBookingFragment dialogFragment;
    final CustomAlertDialog dialog;

    FineLocationClick(final ActiveBookingFragment owner, final CustomAlertDialog dialog) {
        this.dialogFragment = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();

        // Any result other than 0 is treated as not granted, and the runtime request then uses
        // request code 0.
        if (PermissionCompat.checkSelfPermission(this.dialogFragment.getActivity(),
                "android.permission.ACCESS_FINE_LOCATION")
                != 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(this.dialogFragment.getActivity(),
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0);
        } else {

            // The controller singleton is given the fragment's Bluetooth token, the app state and
            // the vehicle before openDropoffInfo(true) runs.
            BluetoothController.getInstance().init(this.dialogFragment.getActivity(),
                    this.dialogFragment.bluetoothToken,
                    RentalAppState.getInstance(this.dialogFragment.getContext()),
                    this.dialogFragment.vehicle);

            this.dialogFragment.openDropoffInfo(true);
        }
    }
}
