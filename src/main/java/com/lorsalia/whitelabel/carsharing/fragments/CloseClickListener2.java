/*
 * Click handler that only closes the dialog passed in. The map fragment is stored alongside it,
 * but onClick never touches it.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class CloseClickListener2
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  final CustomAlertDialog dialog;
  
  CloseClickListener2(BookingMapFragment bookingMapFragment, CustomAlertDialog customAlertDialog)
  {
    this.owner = bookingMapFragment;
    this.dialog = customAlertDialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
