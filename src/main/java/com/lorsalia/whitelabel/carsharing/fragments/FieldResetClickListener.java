package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class FieldResetClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  FieldResetClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    // Passes the clicked view on so the owner can tell which view selector was tapped.
    BookingMapFragment.onViewSelectorClicked(this.owner, view);
  }
}
