/*
 * Base for the app's backend calls, run as an AsyncTask. A subclass supplies the HTTP method,
 * path, body and query parameters, and how to turn the reply into a Serializable. makeRequest runs
 * on the background thread, and any exception it throws becomes a JSONObject with success false
 * and a message code. Back on the main thread, onPostExecute sends the decoded data or the message
 * to the caller's PendingIntent, or restarts from SplashActivity on LOGIN_EXPIRED. It then
 * broadcasts "TASK_COMPLETED " plus this task's hashCode for receivers that filter on that action.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.webservice.HttpMethod;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public abstract class AbstractRequestTask extends AsyncTask<PendingIntent, Void, JSONObject> {
    /**
     * Reply channel for the caller. onDone and onFail send the result Intent through it using the
     * application context.
     */
    protected PendingIntent pIntent;
    protected AuthManager httpManager;
    protected Context context;
    /**
     * Used only in onFail, to reach a Context for the fallback error text.
     */
    private RentalAppState statoApplicazione;

    public abstract Serializable decodeResponse(JSONObject jSONObject);

    public abstract void doExecute();

    public abstract String getBodyParameters();

    protected abstract HttpMethod getHttpMethod();

    public abstract Map<String, String> getRequestParameters();

    public abstract String getRequestPath();

    protected abstract boolean hasToManageStato();

    /**
     * Runs on the background thread. doInBackground maps each exception thrown here to a message
     * code.
     */
    protected abstract JSONObject makeRequest() throws Exception;

    public AbstractRequestTask(PendingIntent pIntent, Context context) {
        this.pIntent = pIntent;
        this.context = context;
        this.statoApplicazione = RentalAppState.getInstance(context);
        this.httpManager = AuthManager.getInstance(context);
    }

    /**
     * Writes success=false and the message code into the given object in place, so onFail later
     * reads the code from "message".
     */
    private void addFailureMessageToJsonObject(JSONObject jsonObject, String errorMessage) {
        try {
            jsonObject.put("success", false);
            jsonObject.put("message", errorMessage);
        } catch (Exception e) {
            DebugLog.error("Exception", e.getMessage());
        }
    }

    /**
     * The object starts empty so that, when makeRequest throws, the failure keys are written onto
     * it. If makeRequest returns null, the null passes through and onPostExecute treats it as a
     * failure. The three connection failures share CONNECTION_ERROR. Any other exception falls to
     * the last catch and becomes ERROR.
     */
    protected JSONObject doInBackground(PendingIntent... params) {
        String strError;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = makeRequest();
        } catch (AuthenticationException e) {
            // params[0] is the PendingIntent given to execute. AuthenticatedRequestTask passes its
            // LOGIN_EXPIRED broadcast here. AnonymousRequestTask passes none, so nothing is sent.
            if (params.length > 0) {
                try {
                    params[0].send();
                } catch (PendingIntent.CanceledException e2) {
                    DebugLog.error("Exception", e2.getMessage());
                }
            }
            addFailureMessageToJsonObject(jsonObject, "LOGIN_EXPIRED");
        } catch (HttpHostConnectException e3) {
            DebugLog.error("CarSharing", e3.toString());
            DebugLog.error("***", e3.getMessage());
            addFailureMessageToJsonObject(jsonObject, "CONNECTION_ERROR");
        } catch (UnknownHostException e4) {
            DebugLog.error("CarSharing", e4.toString());
            DebugLog.error("***", e4.getMessage());
            addFailureMessageToJsonObject(jsonObject, "CONNECTION_ERROR");
        } catch (ConnectTimeoutException e5) {
            DebugLog.error("CarSharing", e5.toString());
            DebugLog.error("***", e5.getMessage());
            addFailureMessageToJsonObject(jsonObject, "CONNECTION_ERROR");
        } catch (Exception e22) {
            strError = e22.toString();
            DebugLog.error("CarSharing", strError);
            DebugLog.error("***", e22.getMessage());
            addFailureMessageToJsonObject(jsonObject, "ERROR");
        }
        return jsonObject;
    }

    /**
     * The whole reply object goes to decodeResponse, and its result, which may be null, becomes
     * the "data" extra.
     */
    protected void onDone(JSONObject jsonObject) {
        Intent responseIntent = new Intent();
        responseIntent.putExtra("success", true);
        responseIntent.putExtra("data", decodeResponse(jsonObject));
        try {
            this.pIntent.send(this.context.getApplicationContext(), 0, responseIntent);
        } catch (PendingIntent.CanceledException e) {
            DebugLog.error("***", e.getMessage());
        } catch (Exception e2) {
            DebugLog.error("***", e2.getMessage());
        }
    }

    /**
     * The message comes from "error" before "message". For {"error":"X","message":"Y"} the message
     * sent is X. A null object, or one with neither key, falls back to the errore_response_null
     * string.
     */
    protected void onFail(JSONObject jsonObject) {
        String message = "";
        Intent responseIntent = new Intent();
        responseIntent.putExtra("success", false);
        if (jsonObject != null) {
            if (jsonObject.has("error")) {
                message = jsonObject.optString("error");
            } else if (jsonObject.has("message")) {
                message = jsonObject.optString("message");
            } else {
                message = this.statoApplicazione.getContext().getResources().getString(R.string.errore_response_null);
            }
        } else {
            message = this.statoApplicazione.getContext().getResources().getString(R.string.errore_response_null);
        }
        responseIntent.putExtra("message", message);
        try {
            // LOGIN_EXPIRED restarts the app from SplashActivity instead of answering the caller,
            // whether doInBackground set it or the server sent it. In that case pIntent never
            // fires.
            if (message.equals("LOGIN_EXPIRED")) {
                restartFromSplashActivity();
                return;
            } else {
                this.pIntent.send(this.context.getApplicationContext(), 0, responseIntent);
                return;
            }
        } catch (PendingIntent.CanceledException e) {
            DebugLog.error("***", e.getMessage());
            return;
        }
    }

    protected void restartFromSplashActivity() {
        Intent intent = new Intent(this.context, SplashActivity.class);
        intent.putExtra("LOGIN_EXPIRED", true);
        // NEW_TASK lets a context that is not an Activity start the Activity. CLEAR_TASK drops the
        // existing back stack, so only the splash screen remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.context.startActivity(intent);
    }

    /**
     * A reply counts as a success only when it carries "success": true, and a missing key reads as
     * false. The TASK_COMPLETED broadcast runs after either branch, including the LOGIN_EXPIRED
     * restart, because onFail's early return exits only onFail.
     */
    protected void onPostExecute(JSONObject jsonObject) {
        hasToManageStato();
        if (jsonObject == null || !jsonObject.optBoolean("success")) {
            onFail(jsonObject);
        } else {
            onDone(jsonObject);
        }
        this.context.sendBroadcast(new Intent("TASK_COMPLETED " + hashCode()));
    }
}
