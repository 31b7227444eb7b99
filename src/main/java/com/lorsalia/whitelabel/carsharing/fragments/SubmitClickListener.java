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
    // activeDialog must be non-null here, or the click throws after the panels are already hidden.
    this.owner.hideBookingPanels();
    this.owner.activeDialog.ha();
  }
}
