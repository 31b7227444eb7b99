/*
 * Click handler that closes its dialog and then opens the system location source settings screen
 * from the owner fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class LocationSettingsClickListener
  implements View.OnClickListener
{
  final ActiveBookingFragment owner;
  final CustomAlertDialog dialog;
  
  LocationSettingsClickListener(ActiveBookingFragment activeBookingFragment, CustomAlertDialog customAlertDialog)
  {
    this.owner = activeBookingFragment;
    this.dialog = customAlertDialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
    // LOCATION_SOURCE_SETTINGS is the platform action string for the screen where location
    // services are switched on.
    this.owner.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
  }
}
