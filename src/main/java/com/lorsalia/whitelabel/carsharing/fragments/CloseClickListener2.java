package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Only dismisses the dialog; the owning fragment is stored but never used on click.
 */
class CloseClickListener2
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  final CustomAlertDialog dialog;
  
  CloseClickListener2(BookingMapFragment paramBookingMapFragment, CustomAlertDialog paramCustomAlertDialog)
  {
    this.owner = paramBookingMapFragment;
    this.dialog = paramCustomAlertDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.dialog.dismiss();
  }
}
