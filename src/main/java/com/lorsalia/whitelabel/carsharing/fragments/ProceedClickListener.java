package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

/**
 * Every click calls the owner's zoomOut, whatever view was tapped.
 */
class ProceedClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  ProceedClickListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.owner.zoomOut();
  }
}
