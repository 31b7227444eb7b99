package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class FieldClearClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  FieldClearClickListener(BookingMapFragment paramBookingMapFragment)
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
