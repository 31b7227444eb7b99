/*
 * Click handler that closes its dialog. When it is built with resetOnClose true, it then sends the
 * owner map fragment back into its pickup flow.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConditionalDismissClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  final CustomAlertDialog dialog;
  final boolean resetOnClose;
  
  ConditionalDismissClickListener(BookingMapFragment bookingMapFragment, CustomAlertDialog customAlertDialog, boolean resetOnClose)
  {
    this.owner = bookingMapFragment;
    this.dialog = customAlertDialog;
    this.resetOnClose = resetOnClose;
  }
  
  @Override
  public void onClick(View view)
  {
    // The dialog is dismissed first, so it is already gone before openPickupFlow runs. With
    // resetOnClose false, the click does nothing more.
    this.dialog.dismiss();
    if (this.resetOnClose) {
      this.owner.openPickupFlow();
    }
  }
}
