/*
 * On click, builds a navigation intent from the device position in the parent fragment's
 * locationHelper to the vehicle held in its appState, and starts it from that fragment.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.MapsIntentFactory;

class MapRouteClickListener	implements View.OnClickListener {

	final BookingMapFragment parentFragment;

	MapRouteClickListener(BookingMapFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	@Override
	public void onClick(View v) {
		MapsIntentFactory factory = new MapsIntentFactory();
		// Both locationHelper and appState's vehicle are read at click time and must be set by
		// then.
		Intent iMap = factory.buildNavigationIntent(parentFragment.locationHelper.getLatLng().latitude,
				parentFragment.locationHelper.getLatLng().longitude, parentFragment.appState.getVehicle().getLat(),
				parentFragment.appState.getVehicle().getLng());
		parentFragment.startActivity(iMap);

	}
}
