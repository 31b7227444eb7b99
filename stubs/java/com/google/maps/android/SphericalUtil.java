// Stand-in for android-maps-utils' SphericalUtil (not available here): great-circle geometry on a spherical Earth.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public class SphericalUtil {
    // Mean Earth radius in metres.
    private static final double EARTH_RADIUS = 6371009.0;

    private SphericalUtil() {
    }

    /** The point reached by going distance metres from 'from' along a great circle that starts at heading degrees clockwise from north. */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angular = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing);
        double lat2 = Math.asin(sinLat2);
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
