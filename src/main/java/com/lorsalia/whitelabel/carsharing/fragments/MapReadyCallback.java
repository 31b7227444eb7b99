/*
 * Takes the GoogleMap once it is ready and hands it to a BookingMapFragment: the fragment stores
 * it, updates its views for the map mode, gives it to the location helper and gets a
 * MapOverlayController built with the green_text color.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.MapOverlayController;

class MapReadyCallback implements com.google.android.gms.maps.OnMapReadyCallback{
    final BookingMapFragment fragment;

    MapReadyCallback(BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        fragment.map = googleMap;
        if (fragment.map != null) {
            fragment.updateViewsForMapMode();
        }
        if (fragment.map != null) {
            fragment.locationHelper.setMap(fragment.map);
            fragment.mapUpdater = new MapOverlayController(fragment.map, fragment.getActivity().getApplicationContext(),
                    fragment.getResources().getColor(R.color.green_text));

            // The overlay is passed on to the bike booking fragment only if that fragment already
            // exists.
            if (fragment.bikeBookingFragment!=null && fragment.mapUpdater!=null) {
                fragment.bikeBookingFragment.setMapOverlay(fragment.mapUpdater);
            }
        }
    }
}
