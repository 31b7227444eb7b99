/*
 * Computes a map bounding box enclosing every point of every polygon in poligoni, then widens the
 * builder with MapBoundsUtils.padBounds(b, 1_000) before building; poligoni must be non-null.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorsalia.whitelabel.carsharing.MapBoundsUtils;

import java.util.List;

public class AreaConsentita {

    private List<List<LatLng>> poligoni;

    public LatLngBounds getBounds() {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (List<LatLng> poligono : poligoni) {
            for (LatLng point : poligono) {
                b.include(point);
            }
        }

        MapBoundsUtils.padBounds(b, 1_000);

        return b.build();
    }
}
