/*
 * Builds an area outline as a list of LatLng from a GeoJSON-like object by reading
 * geometry.coordinates[0] as a ring of [a, b] number pairs. The no-argument constructor leaves
 * points null.
 */
package com.lorsalia.whitelabel.carsharing.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Deposito implements Serializable {
    private ArrayList<LatLng> points;

    public Deposito() {
    }

    public Deposito(JSONObject object) {
        JSONObject geometry = object.optJSONObject("geometry");
        // The list is created before any check, so the JSON constructor yields an empty list,
        // never null, when "geometry" or "coordinates" is missing.
        this.points = new ArrayList<>();
        if (geometry != null) {
            JSONArray coordinates = geometry.optJSONArray("coordinates");
            if (coordinates != null) {
                // only the first ring of the polygon is read
                JSONArray ring = coordinates.optJSONArray(0);
                for (int i = 0; i < ring.length(); i++) {
                    JSONArray point = ring.optJSONArray(i);
                    // Element 0 of each pair becomes the LatLng latitude and element 1 the
                    // longitude. optDouble returns NaN for a missing or non-numeric entry.
                    this.points.add(new LatLng(point.optDouble(0), point.optDouble(1)));
                }
            }
        }
    }
}
