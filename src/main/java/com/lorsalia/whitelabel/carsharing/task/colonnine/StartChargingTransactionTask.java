/*
 * Starts a charging transaction on one connector with an authenticated POST whose body is a JSON
 * object holding connectorCode. The endpoint is the carsharing one when RentalAppState's electric
 * usage equals the e_carsharing string resource, and the personal one otherwise. The reply is not
 * decoded, so callers receive null and learn the outcome only from the request itself.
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

public class StartChargingTransactionTask extends AuthenticatedRequestTask {

    private String connectorCode;

    public StartChargingTransactionTask(PendingIntent pendingIntent, Context context, String connectorCode) {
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

        // getElectricUsage must not return null here, because equals is called on it.
        String electricUsage = RentalAppState.getInstance(context).getElectricUsage();
        // The comparison is against the localized resource string, so any other value, including
        // an empty one, selects the personal endpoint.
        if(electricUsage.equals(context.getResources().getString(R.string.e_carsharing))){
            return "users/self/chargepoints/connectors/carsharing/start";
        }else{
            return "users/self/chargepoints/connectors/personal/start";
        }

    }

    @Override
    public Serializable decodeResponse(JSONObject jsonObject) {

        return null;
    }

    @Override
    protected boolean hasToManageStato() {
        // Returns true like ChargingViewsTask, unlike the Bluetooth tasks.
        return true;
    }
}
