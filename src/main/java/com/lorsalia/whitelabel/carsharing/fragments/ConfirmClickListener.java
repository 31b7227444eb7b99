/*
 * Confirm handler for a dialog that starts opening the vehicle over Bluetooth. It closes the
 * dialog, then configures the shared BluetoothController with the host activity, the owner's
 * Bluetooth token, the app state and the current vehicle, and then asks it to open.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.bluetooth.BluetoothController;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConfirmClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  final CustomAlertDialog dialog;
  
  ConfirmClickListener(BookingMapFragment bookingMapFragment, CustomAlertDialog customAlertDialog)
  {
    this.owner = bookingMapFragment;
    this.dialog = customAlertDialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    // startOpen is called right after, on the same singleton instance that init has just
    // configured here.
    BluetoothController.getInstance().init(this.owner.getActivity(), this.owner.bluetoothToken, RentalAppState.getInstance(this.owner.getContext()), this.owner.appState.getVehicle());
    BluetoothController.getInstance().startOpen();
  }
}
