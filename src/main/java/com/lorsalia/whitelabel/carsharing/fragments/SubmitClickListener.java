package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class SubmitClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SubmitClickListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.owner.hidePopup();
  }
}
