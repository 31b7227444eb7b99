package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Every click opens the owner's settings dialog, whatever view was tapped.
 */
class SettingsButtonClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SettingsButtonClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.owner.showSettingsDialog();
  }
}
