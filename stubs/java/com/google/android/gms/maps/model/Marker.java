// Stand-in for Google Play services' maps Marker (not available here): a marker's state kept in memory;
// remove() takes it off the map's list. The public constructor stands for the real one, which takes a hidden delegate.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean visible;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position is set for the marker");
        }
        this.onMap = onMap;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public void showInfoWindow() {
        // An info window opens only for a visible marker with a title, as on the real map.
        infoWindowShown = visible && title != null;
    }

    public void remove() {
        synchronized (onMap) {
            onMap.remove(this);
        }
        infoWindowShown = false;
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", title=" + title + ", icon=" + icon + ", visible=" + visible + "}";
    }
}
