/*
 * Carries what a Bluetooth open/close exchange needs: open and close commands as Base64 text, a
 * device id, and service and characteristic UUIDs. setOpen and setClose each store the text
 * together with its decoded bytes. Both constructors that take arguments go through these setters,
 * so the two forms are filled together. The no-argument constructor leaves every field null.
 */
package com.lorsalia.whitelabel.carsharing.model.bluetooth;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothToken implements Serializable {

    private byte[] open;
    private byte[] close;
    private String open_string;
    private String close_string;
    private String idBLE;
    private String serviceUUID;
    private String characteristicUUID;

    public BluetoothToken() {

    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public byte[] getClose() {
        return close;
    }

    public String getClose_string() {
        return close_string;
    }

    public String getIdBLE() {
        return idBLE;
    }

    /**
     * Returns the stored array itself, so changes the caller makes alter this token's bytes.
     */
    public byte[] getOpen() {
        return open;
    }

    public String getOpen_string() {
        return open_string;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setCharacteristicUUID(String characteristicUUID) {
        this.characteristicUUID = characteristicUUID;
    }

    /**
     * Base64.DEFAULT decoding throws IllegalArgumentException on malformed text; close_string is
     * then already replaced while close keeps its previous bytes.
     */
    public void setClose(String close) {
        this.close_string = close;
        this.close = Base64.decode(close, Base64.DEFAULT);
    }

    public void setIdBLE(String idBLE) {
        this.idBLE = idBLE;
    }

    public void setOpen(String open) {
        this.open_string = open;
        this.open = Base64.decode(open, Base64.DEFAULT);
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public BluetoothToken(String open, String close, String idBLE, String serviceUUID, String characteristicUUID) {

        this.setOpen(open);
        this.setClose(close);
        this.setIdBLE(idBLE);
        this.setServiceUUID(serviceUUID);
        this.setCharacteristicUUID(characteristicUUID);
    }

    /**
     * optString turns a missing key into an empty string instead of throwing, so a partial object
     * still builds a token.
     */
    public BluetoothToken(JSONObject jsonObject) throws JSONException {

        this.setOpen(jsonObject.optString("open"));
        this.setClose(jsonObject.optString("close"));
        this.setIdBLE(jsonObject.optString("idBLE"));
        this.setServiceUUID(jsonObject.optString("serviceUUID"));
        this.setCharacteristicUUID(jsonObject.optString("characteristicUUID"));
    }
}
