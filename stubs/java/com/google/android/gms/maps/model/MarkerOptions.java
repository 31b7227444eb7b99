// Stand-in for Google Play services' maps MarkerOptions (not available here): the settings a marker is added with.
package com.google.android.gms.maps.model;

/**
 * Unlike the real class, no snippet, rotation, alpha or draggable flag can be set here.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
