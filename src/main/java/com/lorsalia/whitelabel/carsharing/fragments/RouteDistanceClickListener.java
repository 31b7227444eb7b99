/*
 * Click handler that starts an external navigation intent from the owner's current position to the
 * destination lot's coordinates. Any exception raised while building or starting that intent is
 * caught and logged instead of propagating.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.util.Log;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;

class RouteDistanceClickListener
  implements View.OnClickListener
{
  final ActiveBookingFragment owner;
  
  RouteDistanceClickListener(ActiveBookingFragment activeBookingFragment)
  {
    this.owner = activeBookingFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    try
    {
      // The origin comes from locationUpdater's latest LatLng and the target from destinationLot,
      // passed in latitude and longitude order for each point.
      this.owner.startActivity(new MapsIntentFactory().buildNavigationIntent(Double.valueOf(this.owner.locationUpdater.getLatLng().latitude), Double.valueOf(this.owner.locationUpdater.getLatLng().longitude), Double.valueOf(this.owner.destinationLot.getLatitude()), Double.valueOf(this.owner.destinationLot.getLongitude())));
    }
    catch (Exception localException)
    {
      Log.e("Errore", localException.getMessage());
    }
  }
}
