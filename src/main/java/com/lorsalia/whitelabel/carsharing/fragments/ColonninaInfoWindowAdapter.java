/*
 * Routes marker clicks on a BookingMapFragment map: the user location marker and vehicle markers
 * are handled here, charging station markers get an info window built from the matching Colonnina,
 * and any other marker goes to MarkerManager's own handling.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.model.Colonnina;

class ColonninaInfoWindowAdapter extends com.google.maps.android.MarkerManager{
    final BookingMapFragment owner;

    ColonninaInfoWindowAdapter(BookingMapFragment owner, com.google.android.gms.maps.GoogleMap googleMap) {
        super(googleMap);
        this.owner = owner;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {

        // The user location marker is checked first, so it never reaches the vehicle or charging
        // branches.
        if (marker.equals(owner.getUserLocationMarker().getMarker())) {
            // returning true consumes the click for this marker
            return true;
        } else
        if(owner.vehicleMarkers.contains(marker)){
            // Returning false lets the map run its default click handling for vehicle markers.
            return false;
        } else if (owner.chargingMarkers.contains(marker)){
            // The marker title holds the station id and is matched case-insensitively; on a match
            // the title becomes the value of getGestore, or balloon_title when that is null.
            String markerTag = marker.getTitle();
            for(Colonnina colonniaObj : owner.chargingStations) {
                if (colonniaObj.getId().equalsIgnoreCase(markerTag)) {
                    if (colonniaObj.getGestore() != null) {
                        marker.setTitle(colonniaObj.getGestore());
                    }
                    else {marker.setTitle(owner.getActivity().getResources().getString(R.string.balloon_title));}
                    // Snippet layout: address, a blank line, free plugs, a run of spaces, then
                    // total plugs.
                    marker.setSnippet(colonniaObj.getAddress()+"\n\n"+ owner.getResources().getString(R.string.map_avaiable_plugs)+" "+colonniaObj.getPreseLibere()+
                            "                                     "+owner.getResources().getString(R.string.map_total_plugs)+" "+colonniaObj.getPreseTotali());
                }
            }
            marker.showInfoWindow();
            return true;
        } else {
        return super.onMarkerClick(marker);}
    }

}
