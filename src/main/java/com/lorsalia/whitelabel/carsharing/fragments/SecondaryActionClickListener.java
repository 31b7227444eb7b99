package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Every click goes to the owner's onSecondaryAction, whatever view was tapped.
 */
class SecondaryActionClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SecondaryActionClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.owner.showSettingsDialog();
  }
}
