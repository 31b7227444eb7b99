// Stand-in for Google Play services' maps Polygon (not available here): a polygon's outline and colours kept in memory.
// The public constructor stands for the real one, which takes a hidden delegate.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> onMap;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }

    public void remove() {
        synchronized (onMap) {
            onMap.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Polygon{" + points.size() + " points, fill #" + Integer.toHexString(fillColor) + ", stroke #"
                + Integer.toHexString(strokeColor) + " " + strokeWidth + "px}";
    }
}
