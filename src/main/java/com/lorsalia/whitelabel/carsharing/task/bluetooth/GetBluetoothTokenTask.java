/*
 * Fetches the Bluetooth tokens for one booking or rental through an authenticated GET that sends
 * no body and no query parameters. The tipo value picks the bookings or the rentals path, and id
 * fills the path segment. The JSON reply becomes a BluetoothToken. A null reply or a parse failure
 * gives null, so callers must expect no token.
 */
package com.lorsalia.whitelabel.carsharing.task.bluetooth;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBluetoothTokenTask extends AuthenticatedRequestTask {

    private String tipo;
    private Long id;


    public GetBluetoothTokenTask(Long id, String tipo, PendingIntent pendingIntent, Context context) {
        super(pendingIntent, context);

        this.id = id;
        this.tipo = tipo;
    }



    @Override
    public String getBodyParameters() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {

        return HttpMethod.GET;
    }

    @Override
    public String getRequestPath() {
        // Only the exact string "BOOKING" selects the bookings path. Any other tipo, null
        // included, falls through to rentals; for example, id 42 with tipo "RENTAL" gives
        // users/self/rentals/42/bt/bluetoothTokens.
        if("BOOKING".equals(tipo)){
            return "users/self/bookings/" + id + "/bt/bluetoothTokens";
        }else{
            return "users/self/rentals/" + id + "/bt/bluetoothTokens";
        }
    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {

        if(jsonObject != null){
            try{
                return new BluetoothToken(jsonObject);
            }catch (JSONException e) {
                // A malformed token is only printed, and the method falls through to return null.
                e.printStackTrace();
            }
        }


        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        return false;
    }
}
