/*
 * Reacts to any notification from the observed object by reloading the map's charge points with
 * the current show-in-map setting; the observable and data arguments are not read.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import java.util.Observable;
import java.util.Observer;

class ViewModelObserver implements Observer {
    final ChargingMapFragment owner;

    ViewModelObserver(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void update(Observable observable, Object data) {
        this.owner.updateChargePoints(this.owner.settings.isShowChargePointsInMap());
    }
}
