package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class ConditionalDismissClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  final CustomAlertDialog dialog;
  final boolean resetOnClose;
  
  ConditionalDismissClickListener(BookingMapFragment paramBookingMapFragment, CustomAlertDialog paramCustomAlertDialog, boolean paramBoolean)
  {
    this.owner = paramBookingMapFragment;
    this.dialog = paramCustomAlertDialog;
    this.resetOnClose = paramBoolean;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.dialog.dismiss();
    // The flag is fixed at construction: when set, closing the dialog also reopens the pickup
    // flow; otherwise this only dismisses.
    if (this.resetOnClose) {
      this.owner.openPickupFlow();
    }
  }
}
