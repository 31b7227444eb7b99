/*
 * Decides the next step when a rental is started. With no known location it shows the permission
 * settings dialog. With e-carsharing usage and an electricity-fuelled vehicle it calls
 * confirmCharge. Otherwise it opens the drop-off info.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class StartRentalClickListener implements View.OnClickListener {
    final BookingMapFragment host;

    StartRentalClickListener(BookingMapFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        // The popup is hidden first, whichever branch runs next.
        host.hidePopup();

        if (host.locationHelper == null ||
                host.locationHelper.getLastLocation() == null) { // no current location available
            BookingMapFragment.showPermissionSettingsDialog(host, host.getActivity());
        }
        else if (host.appState.getElectricUsage() != null &&
                host.appState.getElectricUsage().equals(host.getString(R.string.e_carsharing)) &&
                host.appState.getVehicle().getVehicleModel().getFuelSupply().equals("ELECTRICITY")) {
            host.confirmCharge();
        }
        else {
            host.openDropoffInfo();
        }

    }
}
