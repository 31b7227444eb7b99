/*
 * Pickup button handler on the booking map. With a connected location helper and both coarse and
 * fine location permissions granted, it marks the app state loaded and selects the app view named
 * as active. It then opens PickupTargaActivity or PickupQrCodeActivity for an on-demand car,
 * depending on that view's QR flag. Otherwise it rechecks permissions when the helper is
 * connected, or shows the GPS dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupTargaActivity;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class PickupClickListener
  implements View.OnClickListener
{
  final BookingMapFragment owner;
  
  PickupClickListener(BookingMapFragment bookingMapFragment)
  {
    this.owner = bookingMapFragment;
  }
  
  @Override
  public void onClick(View view)
  {
    // Location available and both location permissions granted: start the pickup
    if ((this.owner.locationHelper != null) && (this.owner.locationHelper.isConnected()) && (PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) && (PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0))
    {
      this.owner.appState.setLoaded(Boolean.valueOf(true));
      // The name match ignores case. If several views match, the last one is kept; if none match,
      // owner.appView keeps its earlier value.
      for (AppView appView : this.owner.appState.getAppViews())
      {
        if (appView.getName().equalsIgnoreCase(this.owner.appState.getActiveAppView())) {
          this.owner.appView = appView;
        }
      }
      // A disabled QR flag sends the user to PickupTargaActivity; otherwise the QR code screen is
      // opened below.
      if (this.owner.appView.getViewParameters().isQrDisable())
      {
        Intent intent = new Intent(this.owner.getActivity(), PickupTargaActivity.class);
        intent.putExtra("PICKUP_TYPE", RentalAppState.ServiceType.ONDEMAND_CAR);
        this.owner.startActivity(intent);
        return;
      }
      Intent intent = new Intent(this.owner.getActivity(), PickupQrCodeActivity.class);
      intent.putExtra("PICKUP_TYPE", RentalAppState.ServiceType.ONDEMAND_CAR);
      this.owner.startActivity(intent);
      return;
    }
    // This condition amounts to a non-null, connected helper, which here means a permission is
    // missing. A null or disconnected helper falls through to the GPS dialog.
    if ((this.owner.locationHelper != null) && ((this.owner.locationHelper == null) || (this.owner.locationHelper.isConnected())))
    {
      this.owner.checkLocationPermissions();
      return;
    }
    this.owner.showGpsDialog();
  }
}
