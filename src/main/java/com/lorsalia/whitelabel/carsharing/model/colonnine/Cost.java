package com.lorsalia.whitelabel.carsharing.model.colonnine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "cost" object of a charging session. No code reads single fields yet, so the object is
 * kept as its JSON text.
 */
public class Cost implements Serializable {
    private String json;

    public Cost(JSONObject objCost) throws JSONException {
        this.json = objCost.toString();
    }

    @Override
    public String toString() {
        return json;
    }
}
