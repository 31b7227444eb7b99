package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

/**
 * Only dismisses the dialog; the owning fragment is stored but never used on click.
 */
class DismissClickListener
  implements View.OnClickListener
{
  final ActiveBookingFragment owner;
  final CustomAlertDialog dialog;
  
  DismissClickListener(ActiveBookingFragment paramActiveBookingFragment, CustomAlertDialog paramCustomAlertDialog)
  {
    this.owner = paramActiveBookingFragment;
    this.dialog = paramCustomAlertDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.dialog.dismiss();
  }
}
