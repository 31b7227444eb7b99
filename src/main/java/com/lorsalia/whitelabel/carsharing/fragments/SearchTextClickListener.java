/*
 * A click only hides the map fragment's popup; this listener starts no search of its own.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

class SearchTextClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  SearchTextClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    this.owner.hidePopup();
  }
}
