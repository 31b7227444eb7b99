/*
 * Launches a navigation intent that runs from the location provider's current position to the
 * coordinates of the selected charge point.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;

class RouteClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;

    RouteClickListener(ChargingMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Needs both a current LatLng from the provider and a non-null selectedChargePoint at tap
        // time; the four coordinates are boxed as Double for the intent factory.
        this.owner.startActivity(new MapsIntentFactory().buildNavigationIntent(Double.valueOf(this.owner.locationProvider.getLatLng().latitude), Double.valueOf(this.owner.locationProvider.getLatLng().longitude), Double.valueOf(this.owner.selectedChargePoint.getLocationLatitude()), Double.valueOf(this.owner.selectedChargePoint.getLocationLongitude())));
    }
}
