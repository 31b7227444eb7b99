/*
 * Info-window adapter that builds, for each marker, a vertical layout with its title in bold,
 * black, centred text above its snippet in grey. Because getInfoWindow returns null, the map keeps
 * its default window frame and places this layout inside it.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    final BookingMapFragment mapFragment;

    MarkerInfoWindowAdapter(BookingMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // A new layout and two TextViews are built on every call, with the fragment's activity as
        // context, so no view is reused between markers.
        LinearLayout instructionsLayout = new LinearLayout(mapFragment.getActivity());
        instructionsLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(mapFragment.getActivity());
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(marker.getTitle());

        TextView tvContents = new TextView(mapFragment.getActivity());
        tvContents.setTextColor(Color.GRAY);
        tvContents.setText(marker.getSnippet());

        // Setup the LayoutParams for each of the above TextViews
        int width = 900;
        // Both text views get a fixed width of 900 pixels and take their height from their text.
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        tvContents.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // Add the above TextViews to the LinearLayout objects
        instructionsLayout.addView(tvTitle);
        instructionsLayout.addView(tvContents);

        return instructionsLayout;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null tells the map to draw its standard frame and call getInfoContents for the
        // body.
        return null;
    }
}
