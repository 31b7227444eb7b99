/*
 * Start button of the charging dialog: the dialog is dismissed, then the fragment's charging
 * procedure starts.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class StartChargingClick
  implements View.OnClickListener
{
  final ActiveBookingFragment owner;
  final CustomAlertDialog dialog;
  
  StartChargingClick(ActiveBookingFragment activeBookingFragment, CustomAlertDialog customAlertDialog)
  {
    this.owner = activeBookingFragment;
    this.dialog = customAlertDialog;
  }
  
  @Override
  public void onClick(View view)
  {
    // The dialog dismissed here is the instance given to the constructor, so each listener serves
    // one dialog.
    this.dialog.dismiss();
    this.owner.startChargingProcedure();
  }
}
