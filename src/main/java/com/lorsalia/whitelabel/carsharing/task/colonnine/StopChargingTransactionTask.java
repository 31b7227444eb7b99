/*
 * Stops the charging transaction on one connector with an authenticated POST whose body is a JSON
 * object holding connectorCode. RentalAppState's electric usage is compared with the e_carsharing
 * string resource: on a match the carsharing stop endpoint is used, otherwise the personal one.
 * Nothing is decoded from the reply, so callers always receive null.
 */
package com.lorsalia.whitelabel.carsharing.task.colonnine;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StopChargingTransactionTask extends AuthenticatedRequestTask {

    private String connectorCode;

    public StopChargingTransactionTask(PendingIntent pendingIntent, Context context, String connectorCode) {
        super(pendingIntent, context);
        this.connectorCode = connectorCode;
    }

    @Override
    public String getBodyParameters() {
        // The map is wrapped in a JSONObject so that connectorCode is quoted and escaped as a JSON
        // string.
        Map m = new HashMap();
        m.put("connectorCode", connectorCode);
        JSONObject json = new JSONObject(m);
        return json.toString();
    }

    @Override
    public Map<String, String> getRequestParameters() {
        return null;
    }

    @Override
    protected HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestPath() {
        // getElectricUsage must return a non-null value, because equals is called on it.
        String electricUsage = RentalAppState.getInstance(context).getElectricUsage();
        // Only an exact match with the resource string picks carsharing. Any other value stops a
        // personal charging session.
        if(electricUsage.equals(context.getResources().getString(R.string.e_carsharing))){
            return "users/self/chargepoints/connectors/carsharing/stop";
        }else{
            return "users/self/chargepoints/connectors/personal/stop";
        }

    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {
        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        // Returns true like the start and session-view tasks, unlike the Bluetooth tasks.
        return true;
    }
}
