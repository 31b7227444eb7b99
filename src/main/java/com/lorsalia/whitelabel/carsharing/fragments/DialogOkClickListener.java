/*
 * Dialog button handler that reacts only to the positive button by asking the map fragment to
 * check location permissions. Negative and neutral clicks are ignored.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.DialogInterface;

class DialogOkClickListener
  implements DialogInterface.OnClickListener
{
  final BookingMapFragment owner;
  
  DialogOkClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      this.owner.checkLocationPermissions();
    }
  }
}
