/*
 * Shared base for GET calls. makeRequest asks the AuthManager singleton to execute a GET on the
 * subclass's path, with null in the third argument and the subclass's query map, and returns the
 * JSON reply. Subclasses supply the path and the parameters, and the class is marked deprecated.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.util.Map;

import org.json.JSONObject;

/**
 * Scheletro della chiamata GET al server, comune a tutti i task di tipo get.
 */
@Deprecated
public abstract class GetRequestTask extends RequestTask {

    public GetRequestTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

    public GetRequestTask(final PendingIntent pendingResult, final Context context,
            final LoginInterceptor callback) {
        super(pendingResult, context, callback);
    }

    public abstract Map<String, String> getRequestParameters();

    @Override
    protected JSONObject makeRequest() throws Exception {
        final AuthManager a = AuthManager.getInstance(context);
        // getRequestPath and getRequestParameters are read each time a request is made, so they
        // reflect the subclass's fields at that moment.
        final JSONObject resp = a.execute(HttpMethod.GET, getRequestPath(), null, getRequestParameters());
        return resp;
    }

}
