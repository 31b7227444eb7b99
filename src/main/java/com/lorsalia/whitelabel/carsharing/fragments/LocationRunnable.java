/*
 * Runnable that moves the owner's location marker. When run, it passes the owner's map and the
 * location captured at construction to the marker controller.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.location.Location;

class LocationRunnable
  implements Runnable
{
  final BookingMapFragment owner;
  final Location location;
  
  LocationRunnable(BookingMapFragment bookingMapFragment, Location location)
  {
    this.owner = bookingMapFragment;
    this.location = location;
  }
  
  @Override
  public void run()
  {
    this.owner.markerController.updateLocation(this.owner.map, this.location);
  }
}
