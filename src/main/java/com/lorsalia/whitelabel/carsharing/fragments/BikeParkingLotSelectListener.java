/*
 * Handles a tap on a single bike parking lot in the clustered map. Online, it records the lot on
 * the fragment, shows the loading state and sends the selection. Offline, it only shows a long
 * toast.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.BikeParkingLot;

class BikeParkingLotSelectListener implements com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<BikeParkingLot> {
    final BookingMapFragment mapFragment;

    BikeParkingLotSelectListener(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public boolean onClusterItemClick(BikeParkingLot parkingLot) {
        if (!this.mapFragment.appState.isOffline()) {
            this.mapFragment.selectedBikeLot = parkingLot;
            this.mapFragment.refreshHelper.showLoading();
            BookingMapFragment.sendBikeLotSelected(this.mapFragment, parkingLot);
        } else {
            Toast.makeText(this.mapFragment.getActivity(), R.string.noleggio_in_corso_bici, Toast.LENGTH_LONG).show();
        }
        // Returning true consumes the tap, so the cluster manager does no default handling of its
        // own.
        return true;
    }
}
