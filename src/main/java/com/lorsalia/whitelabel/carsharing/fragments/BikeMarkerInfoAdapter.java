/*
 * Supplies the inside of a marker's info window for BookingMapFragment: a vertical stack with the
 * marker's title in bold black, centred, above its snippet in grey. The views are created anew on
 * every call, with the fragment's activity as context.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class BikeMarkerInfoAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
    final BookingMapFragment mapFragment;

    BikeMarkerInfoAdapter(BookingMapFragment bookingMapFragment) {
        this.mapFragment = bookingMapFragment;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        LinearLayout wrapper = new LinearLayout(this.mapFragment.getActivity());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this.mapFragment.getActivity());
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(marker.getTitle());
        TextView snippet = new TextView(this.mapFragment.getActivity());
        snippet.setTextColor(Color.GRAY);
        snippet.setText(marker.getSnippet());
        // Both lines are 900 pixels wide with a height of -2, which is LayoutParams.WRAP_CONTENT,
        // so a long snippet wraps onto more lines.
        title.setLayoutParams(new LinearLayout.LayoutParams(900, -2));
        snippet.setLayoutParams(new LinearLayout.LayoutParams(900, -2));
        wrapper.addView(title);
        wrapper.addView(snippet);
        return wrapper;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker arg0) {
        // Returning null keeps the map's default window frame, and the map then calls
        // getInfoContents for the inside.
        return null;
    }
}
