/*
 * Click handler that calls the booking map fragment's zoomOut on each tap, whatever view was
 * pressed.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class MapZoomOutClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  MapZoomOutClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.owner.zoomOut();
  }
}
