/*
 * Draws the user's position on a GoogleMap as an icon marker with a circle whose radius is the
 * location accuracy. The first updatePosition call adds both to the map passed in. Later calls
 * only move and resize them, so the map argument is ignored after the first call. The icon and
 * colour setters update the drawn objects once those exist.
 */
package com.lorsalia.whitelabel.carsharing;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorsalia.eppy.carsharing.R;

public class UserLocationMarker
{
	private Marker marker;
	private Circle accuracyCircle;
	private BitmapDescriptor markerIcon;
	private int strokeColor;
	private int fillColor;

	public UserLocationMarker() {
		// Default icon, used until setMarkerIcon replaces it.
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.posizione_utente);
	}
	
	public void updatePosition(Location userLocation, GoogleMap map) {
		LatLng position = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
		if (marker == null) {
    		MarkerOptions centerMarker = new MarkerOptions();
    		centerMarker.position(position);
    		centerMarker.icon(markerIcon);
    		marker = map.addMarker(centerMarker);
    		
    		CircleOptions options = new CircleOptions();
    		options.center(position);
    		// Location accuracy is in metres, as is the circle radius, so an accuracy of 25 m
    		// draws a circle of 25 m radius.
    		options.radius((double)userLocation.getAccuracy());
    		options.strokeWidth(2.0f);
    		accuracyCircle = map.addCircle(options);
    	} else {
    		marker.setPosition(position);
    		accuracyCircle.setCenter(position);
    		accuracyCircle.setRadius(userLocation.getAccuracy());
    	}
	}
	
	public void setMarkerIcon(BitmapDescriptor icon) {
		markerIcon = icon;
		// Before the first updatePosition the icon is only stored; it is applied when the marker
		// is created.
		if (marker != null) {
			marker.setIcon(markerIcon);
		}
	}
	
	/**
	 * Keeps the RGB of color and replaces its alpha. For example, 0x8012AB34 gives stroke
	 * 0xFF12AB34 and a see-through fill 0x3012AB34, so the map stays visible under the circle.
	 */
	public void setColor(int color) {
		int colorWithoutAlpha = color & 0x00FFFFFF;
		strokeColor = 0xFF000000 | colorWithoutAlpha;
		fillColor = 0x30000000 | colorWithoutAlpha;
		if (accuracyCircle != null) {
			accuracyCircle.setStrokeColor(strokeColor);
			accuracyCircle.setFillColor(fillColor);
		}
	}
	
	public Marker getMarker() {
		return marker;
	}
}
