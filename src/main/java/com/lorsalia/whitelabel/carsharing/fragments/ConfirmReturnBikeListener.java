/*
 * Confirms returning a bike from a NextActiveBookingFragment dialog by closing the dialog and
 * starting a Bluetooth open on the booked vehicle.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;

class ConfirmReturnBikeListener implements View.OnClickListener {
    final NextActiveBookingFragment fragment;
    final CustomAlertDialog dialog;

    ConfirmReturnBikeListener(NextActiveBookingFragment owner,CustomAlertDialog customAlertDialog){
        this.fragment = owner;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The shared controller is first set up with the fragment's bluetooth token, the app state
        // and the booked vehicle; startOpen then runs on that setup.
        BluetoothController.getInstance().init(fragment.getActivity(), fragment.bluetoothToken, RentalAppState.getInstance(fragment.getContext()), fragment.bookingDetails.getVehicle());
        BluetoothController.getInstance().startOpen();
    }
}
