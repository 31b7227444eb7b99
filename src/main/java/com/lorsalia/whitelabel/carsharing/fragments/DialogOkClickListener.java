package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.DialogInterface;

/**
 * Negative and neutral buttons do nothing; only the positive one checks location permission.
 */
class DialogOkClickListener
  implements DialogInterface.OnClickListener
{
  final BookingMapFragment owner;
  
  DialogOkClickListener(BookingMapFragment paramBookingMapFragment)
  {
    this.owner = paramBookingMapFragment;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // -1 is the positive button
    if (paramInt == -1) {
      this.owner.checkLocationPermissions();
    }
  }
}
