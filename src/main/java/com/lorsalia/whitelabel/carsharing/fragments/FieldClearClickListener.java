package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class FieldClearClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  FieldClearClickListener(BookingMapFragment bookingMapFragment)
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
