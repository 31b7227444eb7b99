/*
 * Handles taps on single parking-lot markers; outside the next-booking and active-booking views it
 * shows the lot's info.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.whitelabel.carsharing.model.ParkingLot;

class ParkingLotSelectListener implements com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<ParkingLot>{

    final BookingMapFragment mapFragment;

    ParkingLotSelectListener(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onClusterItemClick(ParkingLot parkingLot) {

        // When the map was opened from a next or active booking, the tap is consumed with no
        // action.
        if (mapFragment.fromNextBooking == true || mapFragment.fromActiveBooking == true) {

        } else {
            BookingMapFragment.showParkingLotInfo(mapFragment, parkingLot);
        }

        // True is returned in both cases, so the map's default marker behaviour never runs for
        // single parking lots.
        return true;
    }
}
