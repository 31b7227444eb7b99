/*
 * Starts the activity for a navigation intent that MapsIntentFactory builds from the routeLoader's
 * position and the booked vehicle's current position.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;

class NavigateToVehicleListener implements View.OnClickListener {
    final NextActiveBookingFragment fragment;

    NavigateToVehicleListener(NextActiveBookingFragment owner){
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        MapsIntentFactory mapsIntentFactory = new MapsIntentFactory();
        // The routeLoader position comes first, then the vehicle's latitude and longitude read
        // from its current status.
        Intent navIntent = mapsIntentFactory.buildNavigationIntent(
                Double.valueOf(fragment.routeLoader.getLatLng().latitude),
                Double.valueOf(fragment.routeLoader.getLatLng().longitude),
                Double.valueOf(fragment.bookingDetails.getVehicle().getCurrentVehicleStatus().getLatitude()),
                Double.valueOf(fragment.bookingDetails.getVehicle().getCurrentVehicleStatus().getLongitude()));
        fragment.startActivity(navIntent);
    }
}
