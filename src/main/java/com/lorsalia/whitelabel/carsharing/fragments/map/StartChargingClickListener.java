/*
 * Opens the charging procedure with the whole charge point list once a location is available and
 * permission is granted. A missing provider or location fix leads to the GPS dialog, while a
 * missing permission leads to the permission dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class StartChargingClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    StartChargingClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.locationProvider == null || this.owner.locationProvider.getLastLocation() == null || PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0 || PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            // Example: the provider is set and a last location is known, but fine location is
            // denied, so this test is false and the permission dialog shows.
            if (this.owner.locationProvider == null || (this.owner.locationProvider != null && this.owner.locationProvider.getLastLocation() == null)) {
                this.owner.showGpsDialog();
                return;
            } else {
                this.owner.showPermissionDialog(this.owner.getActivity());
                return;
            }
        }
        // The welcome flag is switched on, and the full list goes under CHARGEPOINTS_LIST instead
        // of a single SELECTED_CP.
        this.owner.settings.setShowWelcome(Boolean.valueOf(true));
        Intent intent = new Intent(this.owner.getActivity(), ProceduraAvvioRicaricaActivity.class);
        intent.putExtra("CHARGEPOINTS_LIST", this.owner.chargePoints);
        this.owner.startActivity(intent);
    }
}
