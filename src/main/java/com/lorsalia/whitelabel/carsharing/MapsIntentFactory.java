package com.lorsalia.whitelabel.carsharing;

import android.content.Intent;
import android.net.Uri;

public class MapsIntentFactory {

	/**
	 * All four arguments must be non-null because toString is called on each. For example, 45.0
	 * and 9.2 become saddr=45.0,9.2.
	 */
	public Intent buildNavigationIntent(Double srcLat, Double srcLng, Double dstLat, Double dstLng)
	{
		String latitude = srcLat.toString();
		String longitude = srcLng.toString();
		String destinationLatitude = dstLat.toString();
		String destinationLongitude = dstLng.toString();

		// Build the intent and set package to ensure we use the Google Maps application
		Uri uri = Uri.parse("https://maps.google.com/maps?" + "saddr="+latitude+","+longitude+"&daddr="+destinationLatitude+","+destinationLongitude);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// If that package is not installed, startActivity with this intent throws
		// ActivityNotFoundException.
		intent.setPackage("com.google.android.apps.maps");
		return intent;
	}
}
