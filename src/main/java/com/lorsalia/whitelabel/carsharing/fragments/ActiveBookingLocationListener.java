/*
 * Location callback for ActiveBookingFragment. On a fix it stops the fragment's proximity updates,
 * then either shows the charge dialog for an electric vehicle under e-carsharing usage or opens
 * the drop-off info. On a failure it dismisses the loader if there is one and shows the location
 * error dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.location.Location;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class ActiveBookingLocationListener
  implements LocationCallback
{
  final ActiveBookingFragment fragment;
  
  ActiveBookingLocationListener(ActiveBookingFragment activeBookingFragment)
  {
    this.fragment = activeBookingFragment;
  }
  
  @Override
  public void onLocation(Location location)
  {
    // Updates stop first, so a later fix cannot open the charge dialog or the drop-off info a
    // second time.
    this.fragment.proximityMonitor.stopUpdates();
    // Electric vehicles of the e-carsharing service take a separate path
    if ((RentalAppState.getInstance(this.fragment.getContext()).getElectricUsage() != null) && (RentalAppState.getInstance(this.fragment.getContext()).getElectricUsage().equals(this.fragment.getString(R.string.e_carsharing))) && (this.fragment.vehicle.getVehicleModel().getFuelSupply().equals("ELECTRICITY")))
    {
      // All three checks must hold: the usage is not null, it equals the e_carsharing string, and
      // the vehicle model's fuel supply is ELECTRICITY. In every other case, a null usage
      // included, the drop-off path runs with false.
      this.fragment.showChargeDialog();
      return;
    }
    this.fragment.openDropoffInfo(false);
  }
  
  @Override
  public void onError(String error)
  {
    // The loader may be null, so it is dismissed only when it has been set.
    if (this.fragment.loader != null) {
      this.fragment.loader.dismiss();
    }
    DebugLog.debug("CarSharing", "Errore in ricezione posizione " + error);
    DialogFactory.createLocationErrorDialog(this.fragment.getActivity(), null).show();
  }
}
