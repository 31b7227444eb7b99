// Stand-in for Google Play services' CameraUpdateFactory (not available here): camera moves and zooms,
// with bounds fitted in Web Mercator (the world is 256 dp wide at zoom 0 and doubles with each zoom level).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1.0f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside the view less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                double west = bounds.southwest.longitude;
                double lngSpan = ((bounds.northeast.longitude - west) % 360.0 + 360.0) % 360.0;
                double southY = mercatorY(bounds.southwest.latitude);
                double northY = mercatorY(bounds.northeast.latitude);
                // Fractions of the world's width and height that the bounds cover.
                double fractionX = lngSpan / 360.0;
                double fractionY = (northY - southY) / (2.0 * Math.PI);
                double worldPxAtZoom0 = 256.0 * density;
                double availableW = Math.max(1, widthPx - 2 * padding);
                double availableH = Math.max(1, heightPx - 2 * padding);
                double zoomX = fractionX > 0 ? log2(availableW / (worldPxAtZoom0 * fractionX)) : Double.POSITIVE_INFINITY;
                double zoomY = fractionY > 0 ? log2(availableH / (worldPxAtZoom0 * fractionY)) : Double.POSITIVE_INFINITY;
                float zoom = (float) Math.min(zoomX, zoomY);
                LatLng center = new LatLng(latitudeOfMercatorY((southY + northY) / 2.0), west + lngSpan / 2.0);
                // Keeps the current tilt and bearing, whereas the real newLatLngBounds update sets
                // both to 0.
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }

    private static double latitudeOfMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
