// Stand-in for Google Play services' maps Circle (not available here): a circle's state kept in memory.
// The public constructor stands for the real one, which takes a hidden delegate.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Unlike the real Circle, this one has no getters and no setters for stroke width, visibility or
 * z-index, so those stay as first added.
 */
public final class Circle {
    private final List<Circle> onMap;
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private int strokeColor = 0xff000000;
    private int fillColor = 0x00000000;

    public Circle(CircleOptions options, List<Circle> onMap) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center is set for the circle");
        }
        this.onMap = onMap;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center cannot be null");
        }
        this.center = center;
    }

    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius must not be negative: " + radius);
        }
        this.radius = radius;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void remove() {
        synchronized (onMap) {
            onMap.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Circle{center=" + center + ", radius=" + radius + ", stroke=" + strokeWidth + "px #"
                + Integer.toHexString(strokeColor) + ", fill #" + Integer.toHexString(fillColor) + "}";
    }
}
