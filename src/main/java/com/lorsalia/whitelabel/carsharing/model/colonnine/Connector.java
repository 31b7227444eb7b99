/*
 * Holds one connector of a charge point: its code, status, status timestamp and error code. It is
 * filled either by Gson or from a JSONObject, and it can match its code against a scanned barcode
 * string.
 */
package com.lorsalia.whitelabel.carsharing.model.colonnine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Connector implements Serializable {
    private String connectorCode;
    private String errorCode;
    private String status;
    private String statusTimestamp;

    public Connector() {
    }

    public String getConnectorCode() {
        return this.connectorCode;
    }

    /**
     * True when the barcode contains this connector's code and that code is longer than the best
     * match so far, so that "CB-001-10" wins over "CB-001-1".
     */
    public boolean isLongerMatch(String barcode, Connector best) {
        // The length test is strict, so on a tie the earlier best is kept. When best is non-null,
        // its code must be non-null too. An empty code, which the JSON constructor stores for a
        // missing key, is contained in every barcode, so it matches whenever best is null.
        return barcode.contains(this.connectorCode)
                && (best == null || this.connectorCode.length() > best.getConnectorCode().length());
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusTimestamp() {
        return this.statusTimestamp;
    }

    public void setConnectorCode(String connectorCode) {
        this.connectorCode = connectorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusTimestamp(String statusTimestamp) {
        this.statusTimestamp = statusTimestamp;
    }

    /**
     * Each field becomes "" rather than null when its key is missing, because optString returns an
     * empty string.
     */
    public Connector(JSONObject JSONConnector) throws JSONException {
        setConnectorCode(JSONConnector.optString("connectorCode"));
        setStatusTimestamp(JSONConnector.optString("statusTimestamp"));
        setStatus(JSONConnector.optString("status"));
        setErrorCode(JSONConnector.optString("errorCode"));
    }
}
