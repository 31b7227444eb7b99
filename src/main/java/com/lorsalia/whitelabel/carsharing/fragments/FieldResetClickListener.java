package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class FieldResetClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  FieldResetClickListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Passes the clicked view on so the owner can tell which view selector was tapped.
    BookingMapFragment.onViewSelectorClicked(this.owner, paramView);
  }
}
