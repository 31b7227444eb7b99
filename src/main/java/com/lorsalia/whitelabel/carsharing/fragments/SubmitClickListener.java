package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class SubmitClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SubmitClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.owner.hidePopup();
  }
}
