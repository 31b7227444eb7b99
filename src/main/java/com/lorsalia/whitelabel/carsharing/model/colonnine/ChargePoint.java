/*
 * Holds one charging station as read from the backend. It is filled either by Gson straight into
 * its fields or by the JSONObject constructor at the end, which sends each key through a setter.
 * The nested connectors become Connector objects, and the two coordinates are exposed as a LatLng
 * so the station can sit as an item in a Google Maps marker cluster. Instances are Serializable,
 * so every field, including the connector list, must stay serializable.
 */
package com.lorsalia.whitelabel.carsharing.model.colonnine;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargePoint implements Serializable, ClusterItem {
    private String address;
    private String chargeBoxId;
    private String chargeBoxSerialNumber;
    private String chargePointModel;
    private String chargePointSerialNumber;
    private String chargePointVendor;
    /**
     * Gson reads the JSON key "connectors" into this field directly and never calls
     * setConnectorsList. The JSONObject constructor fills it through that setter instead.
     */
    @SerializedName("connectors")
    private ArrayList<Connector> connectorsList;
    private String description;
    /**
     * Latitude and longitude are NaN when the station is built from JSON that lacks them, because
     * optDouble returns NaN for a missing key.
     */
    private double locationLatitude;
    private double locationLongitude;
    private String note;
    private String status;

    public ChargePoint() {
    }

    public String getAddress() {
        return this.address;
    }

    public String getChargeBoxId() {
        return this.chargeBoxId;
    }

    public String getChargeBoxSerialNumber() {
        return this.chargeBoxSerialNumber;
    }

    public String getChargePointModel() {
        return this.chargePointModel;
    }

    public String getChargePointSerialNumber() {
        return this.chargePointSerialNumber;
    }

    public String getChargePointVendor() {
        return this.chargePointVendor;
    }

    public ArrayList<Connector> getConnectorsList() {
        return this.connectorsList;
    }

    public String getDescription() {
        return this.description;
    }

    public double getLocationLatitude() {
        return this.locationLatitude;
    }

    public double getLocationLongitude() {
        return this.locationLongitude;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * ClusterItem requires this method, and the cluster manager reads it to place the marker. A
     * new LatLng is built from the two coordinate fields on every call, so it follows any later
     * setter calls.
     */
    public LatLng getPosition() {
        return new LatLng(getLocationLatitude(), getLocationLongitude());
    }

    public String getStatus() {
        return this.status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChargeBoxId(String chargeBoxId) {
        this.chargeBoxId = chargeBoxId;
    }

    public void setChargeBoxSerialNumber(String chargeBoxSerialNumber) {
        this.chargeBoxSerialNumber = chargeBoxSerialNumber;
    }

    public void setChargePointModel(String chargePointModel) {
        this.chargePointModel = chargePointModel;
    }

    public void setChargePointSerialNumber(String chargePointSerialNumber) {
        this.chargePointSerialNumber = chargePointSerialNumber;
    }

    public void setChargePointVendor(String chargePointVendor) {
        this.chargePointVendor = chargePointVendor;
    }

    /**
     * Replaces any earlier list with a new one that holds one entry per array element, in array
     * order. An empty array gives an empty list, not null. A JSONException from an element is
     * printed, and the loop goes on to the next index.
     */
    public void setConnectorsList(JSONArray JSONConnectors) {
        Connector connector = null;
        this.connectorsList = new ArrayList();
        for (int i = 0; i < JSONConnectors.length(); i++) {
            try {
                connector = new Connector(JSONConnectors.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.connectorsList.add(connector);
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Each text field becomes "" when its key is missing, because optString returns an empty
     * string then. A "connectors" value that is missing or not an array becomes an empty
     * JSONArray, so connectorsList is never null after this constructor.
     */
    public ChargePoint(JSONObject JSONChargePoint) throws JSONException {
        setChargeBoxId(JSONChargePoint.optString("chargeBoxId"));
        setStatus(JSONChargePoint.optString("status"));
        setDescription(JSONChargePoint.optString("description"));
        setChargeBoxSerialNumber(JSONChargePoint.optString("chargeBoxSerialNumber"));
        setChargePointSerialNumber(JSONChargePoint.optString("chargePointSerialNumber"));
        setChargePointModel(JSONChargePoint.optString("chargePointModel"));
        setChargePointVendor(JSONChargePoint.optString("chargePointVendor"));
        setLocationLatitude(JSONChargePoint.optDouble("locationLatitude"));
        setLocationLongitude(JSONChargePoint.optDouble("locationLongitude"));
        setAddress(JSONChargePoint.optString("address"));
        setNote(JSONChargePoint.optString("note"));
        JSONArray JSONConnectors = JSONChargePoint.optJSONArray("connectors");
        setConnectorsList(JSONConnectors != null ? JSONConnectors : new JSONArray());
    }
}
