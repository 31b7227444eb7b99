package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;

import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.util.Map;

import org.json.JSONObject;

/**
 * Scheletro della chiamata POST al server, comune a tutti i task di tipo post: la controparte di
 * GetRequestTask con il corpo della richiesta.
 */
@Deprecated
public abstract class PostRequestTask extends RequestTask {

    public PostRequestTask(final PendingIntent pendingResult, final Context context) {
        super(pendingResult, context);
    }

    public PostRequestTask(final PendingIntent pendingResult, final Context context,
            final LoginInterceptor callback) {
        super(pendingResult, context, callback);
    }

    public abstract String getBodyParameters();

    public abstract Map<String, String> getRequestParameters();

    /**
     * Issues POST with the subclass's path, body and parameters.
     */
    @Override
    protected JSONObject makeRequest() throws Exception {
        final AuthManager a = AuthManager.getInstance(context);
        final JSONObject resp = a.execute(HttpMethod.POST, getRequestPath(), getBodyParameters(), getRequestParameters());
        return resp;
    }

}
