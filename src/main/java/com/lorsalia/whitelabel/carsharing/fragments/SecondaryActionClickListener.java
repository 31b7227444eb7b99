package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Every click goes to the owner's onSecondaryAction, whatever view was tapped.
 */
class SecondaryActionClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SecondaryActionClickListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.owner.showSettingsDialog();
  }
}
