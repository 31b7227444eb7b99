/*
 * Click handler on the active booking screen that only dismisses the dialog passed in. It leaves
 * the fragment reference it holds unused.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class OkClickListener
  implements View.OnClickListener
{
  final ActiveBookingFragment owner;
  final CustomAlertDialog dialog;
  
  OkClickListener(ActiveBookingFragment activeBookingFragment, CustomAlertDialog customAlertDialog)
  {
    this.owner = activeBookingFragment;
    this.dialog = customAlertDialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
