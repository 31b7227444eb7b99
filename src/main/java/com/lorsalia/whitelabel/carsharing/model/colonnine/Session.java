/*
 * Holds one charging session as the backend returns it: identifiers, phase and status strings,
 * request and connector event times, supplied power and an optional Cost. It is filled either by
 * Gson through its fields or by the JSONObject constructor, which sends each key through a setter.
 * Unlike Gson, setCost takes the raw JSONObject and builds the Cost itself.
 */
package com.lorsalia.whitelabel.carsharing.model.colonnine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {
    private String chargingPhase;
    private String connectorCode;
    private String connectorStartEventTime;
    private String connectorStopEventTime;
    /**
     * Gson maps the "cost" key straight into this field. The JSONObject path goes through setCost
     * instead.
     */
    @SerializedName("cost")
    private Cost cost;
    private String requestStartTime;
    private String requestStopTime;
    private int sessionId;
    private String status;
    /**
     * The field is boxed, but the JSON constructor always stores a value here: NaN when
     * "suppliedPower" is missing.
     */
    private Double suppliedPower;

    public Session() {
    }

    public String getChargingPhase() {
        return this.chargingPhase;
    }

    public String getConnectorCode() {
        return this.connectorCode;
    }

    public String getConnectorStartEventTime() {
        return this.connectorStartEventTime;
    }

    public String getConnectorStopEventTime() {
        return this.connectorStopEventTime;
    }

    public Cost getCost() {
        return this.cost;
    }

    public String getRequestStartTime() {
        return this.requestStartTime;
    }

    public String getRequestStopTime() {
        return this.requestStopTime;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public String getStatus() {
        return this.status;
    }

    public Double getSuppliedPower() {
        return this.suppliedPower;
    }

    public void setChargingPhase(String chargingPhase) {
        this.chargingPhase = chargingPhase;
    }

    public void setConnectorCode(String connectorCode) {
        this.connectorCode = connectorCode;
    }

    public void setConnectorStartEventTime(String connectorStartEventTime) {
        this.connectorStartEventTime = connectorStartEventTime;
    }

    public void setConnectorStopEventTime(String connectorStopEventTime) {
        this.connectorStopEventTime = connectorStopEventTime;
    }

    /**
     * If the Cost constructor throws a JSONException, the error is printed and the field keeps its
     * previous value. On a freshly built Session that value is null.
     */
    public void setCost(JSONObject objCost) {
        try {
            this.cost = new Cost(objCost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRequestStartTime(String requestStartTime) {
        this.requestStartTime = requestStartTime;
    }

    public void setRequestStopTime(String requestStopTime) {
        this.requestStopTime = requestStopTime;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuppliedPower(Double suppliedPower) {
        this.suppliedPower = suppliedPower;
    }

    /**
     * A missing string key gives "", and a missing sessionId gives 0 through optInt. has("cost")
     * is true even for an explicit JSON null, and getJSONObject then throws a JSONException out of
     * this constructor. Without the key at all, cost stays null.
     */
    public Session(JSONObject objOutgoingSession) throws JSONException {
        setSessionId(objOutgoingSession.optInt("sessionId"));
        setStatus(objOutgoingSession.optString("status"));
        setChargingPhase(objOutgoingSession.optString("chargingPhase"));
        setConnectorCode(objOutgoingSession.optString("connectorCode"));
        setRequestStartTime(objOutgoingSession.optString("requestStartTime"));
        setRequestStopTime(objOutgoingSession.optString("requestStopTime"));
        setConnectorStartEventTime(objOutgoingSession.optString("connectorStartEventTime"));
        setConnectorStopEventTime(objOutgoingSession.optString("connectorStopEventTime"));
        setSuppliedPower(Double.valueOf(objOutgoingSession.optDouble("suppliedPower")));
        if (objOutgoingSession.has("cost")) {
            setCost(objOutgoingSession.getJSONObject("cost"));
        }
    }
}
