// Stand-in for Google Play services' maps BitmapDescriptor (not available here): remembers which image a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    @Override
    public String toString() {
        if (bitmap != null) {
            return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        }
        return resourceId != 0 ? "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}"
                : "BitmapDescriptor{default marker, hue " + hue + "}";
    }
}
