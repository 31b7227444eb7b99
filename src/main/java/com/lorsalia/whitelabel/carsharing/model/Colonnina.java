/*
 * Models a charging point read from a nested JSON result: distance, id, coordinates, address, the
 * preselibere and presetotali values as strings, and an optional gestore. Equality and hashing
 * compare ids while ignoring case, but ordering goes by distance. Sorting and hashed lookups
 * therefore rely on different keys.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Colonnina implements Serializable, Comparable<Colonnina> {

    private String address;
    private float distance;
    private String gestore;
    private String id;
    private double lat;
    private double lon;
    private String preseLibere;
    private String preseTotali;

    /**
     * Reads distance first, then poi, poi.geometry.location and poi.additional_information. Those
     * nested objects must be present, since optJSONObject returns null and the next call would
     * throw NullPointerException. The get* calls throw JSONException if lat, lon,
     * formatted_address, preselibere or presetotali is missing. gestore is set only when present
     * and otherwise stays null. distance goes through optLong, so 812.7 becomes 812 before
     * widening to float.
     */
    public Colonnina(JSONObject jsonCol) throws JSONException {
        setDistance(jsonCol.optLong("distance"));
        JSONObject poi = jsonCol.optJSONObject("poi");
        setId(poi.optString("id"));
        JSONObject location = poi.optJSONObject("geometry").optJSONObject("location");
        setLat(location.getDouble("lat"));
        setLon(location.getDouble("lon"));
        setAddress(poi.getString("formatted_address"));
        JSONObject additional = poi.optJSONObject("additional_information");
        setPreseLibere(additional.getString("preselibere"));
        setPreseTotali(additional.getString("presetotali"));
        if(additional.has("gestore")){
            setGestore(additional.getString("gestore"));
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids with equalsIgnoreCase; a null id on the other object throws
        // NullPointerException.
        if(o instanceof Colonnina)
            return ((Colonnina)o).getId().equalsIgnoreCase(this.getId());
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Case-insensitive on id, matching equals.
        if(id == null)
            return 0;
        int h = 0;
        for(int i = 0; i < id.length(); ) {
            int cp = id.codePointAt(i);
            // Passing each code point through upper then lower case gives the same hash to ids
            // that equalsIgnoreCase treats as equal. For example, ab and AB both hash to 31*97+98
            // = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    public String getAddress() {
        return address;
    }

    public float getDistance() {
        return distance;
    }

    public String getGestore() {
        return gestore;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getPreseLibere() {
        return preseLibere;
    }

    public String getPreseTotali() {
        return preseTotali;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setGestore(String gestore) {
        this.gestore = gestore;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPreseLibere(String preseLibere) {
        this.preseLibere = preseLibere;
    }

    public void setPreseTotali(String preseTotali) {
        this.preseTotali = preseTotali;
    }

    @Override
    public String toString() {
        // Shows distance divided by 1000 to two decimals in the default locale, so 1534 becomes [
        // 1.53 ].
        String distance = "[ " + String.format("%.2f",this.distance/1000) + " ]";
        return distance;
    }

    @Override
    public int compareTo(Colonnina colonnina) {
        // Orders ascending by distance: returns 1 when this one is farther, -1 when nearer and 0
        // when equal.
        return this.getDistance() > colonnina.getDistance() ? 1 : this.getDistance() < colonnina.getDistance() ? -1 :  0;
    }
}
