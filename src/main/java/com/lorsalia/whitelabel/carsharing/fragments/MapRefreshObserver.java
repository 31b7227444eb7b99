/*
 * java.util.Observer that refreshes BookingMapFragment's map state whenever its observable
 * notifies. It reads the five visibility flags from appState at that moment and passes them,
 * followed by false, to updateMapState.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import java.util.Observable;
import java.util.Observer;

class MapRefreshObserver implements Observer {

    final BookingMapFragment mapFragment;

    MapRefreshObserver(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void update(Observable observable, Object o) {

        // The flags are read on each notification rather than cached, so the latest appState
        // values are used.
        BookingMapFragment.updateMapState(mapFragment,
            mapFragment.appState.isShowCarOneInMap(),
            mapFragment.appState.isShowCarTwoInMap(),
            mapFragment.appState.isShowColonnineInMap(),
            mapFragment.appState.isShowOnDemandParkingLotsInMap(),
            mapFragment.appState.isShowBookingCarParkingLotsInMap(),
        false
        );
    }
}
