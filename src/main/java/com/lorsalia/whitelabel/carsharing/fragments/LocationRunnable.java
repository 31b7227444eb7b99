package com.lorsalia.whitelabel.carsharing.fragments;

import android.location.Location;

/**
 * The fix is captured at construction, so a later run draws this fix, not a newer one.
 */
class LocationRunnable
  implements Runnable
{
  final BookingMapFragment owner;
  final Location location;
  
  LocationRunnable(BookingMapFragment paramBookingMapFragment, Location paramLocation)
  {
    this.owner = paramBookingMapFragment;
    this.location = paramLocation;
  }
  
  @Override
  public void run()
  {
    this.owner.markerController.updateLocation(this.owner.map, this.location);
  }
}
