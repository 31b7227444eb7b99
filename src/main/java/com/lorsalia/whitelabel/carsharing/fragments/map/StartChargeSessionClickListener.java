/*
 * Starts the charging procedure for the single charge point currently selected, but only when a
 * last location exists and both location permissions are granted.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraAvvioRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;

class StartChargeSessionClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    StartChargeSessionClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any failed condition, including a null provider or no location fix yet, shows the
        // permission dialog.
        if (this.owner.locationProvider == null || this.owner.locationProvider.getLastLocation() == null || PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != 0 || PermissionCompat.checkSelfPermission(this.owner.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            this.owner.showPermissionDialog(this.owner.getActivity());
            return;
        }
        Intent intent = new Intent(this.owner.getActivity(), ProceduraAvvioRicaricaActivity.class);
        // The welcome flag is switched off here, while the list-based start in
        // StartChargingClickListener switches it on.
        this.owner.settings.setShowWelcome(Boolean.valueOf(false));
        // The selected point is passed under SELECTED_CP, and the activity is started through
        // getActivity rather than through the fragment.
        intent.putExtra("SELECTED_CP", this.owner.selectedChargePoint);
        this.owner.getActivity().startActivity(intent);
    }
}
