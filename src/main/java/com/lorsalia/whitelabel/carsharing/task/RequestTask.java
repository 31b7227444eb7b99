/*
 * Base AsyncTask for the app's web requests: doInBackground runs the subclass's makeRequest off
 * the main thread and turns each caught exception into a JSON object with success false and a
 * message code. onPostExecute then judges that JSON, calls onDone, which attaches the subclass's
 * decodeResponse result, or onFail, which picks an error text, and sends the outcome as an Intent
 * through the caller's PendingIntent. Last, it broadcasts "TASK_COMPLETED " plus the task's hash
 * code, so a listener can tell one task's completion from another's.
 */
package com.lorsalia.whitelabel.carsharing.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.net.UnknownHostException;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public abstract class RequestTask extends AsyncTask<PendingIntent, Void, JSONObject> {

    protected Context context;
    protected PendingIntent pIntent;
    /**
     * Fetched once at construction; onFail uses its context to read the fallback error string.
     */
    private RentalAppState appState;

    public RequestTask(PendingIntent pIntent, Context context){
        this.pIntent = pIntent;
        this.context = context;
        this.appState = RentalAppState.getInstance(context);
    }

    public RequestTask(PendingIntent pIntent, Context context, LoginInterceptor taskAgent){
        this.pIntent = pIntent;
        this.context = context;
        this.taskAgent = taskAgent;
        this.appState = RentalAppState.getInstance(context);
    }
    
    /**
     * Set only by the constructor that takes it; otherwise null.
     */
    protected LoginInterceptor taskAgent;

	/**
	 * Marks the given object as failed in place; errors from put are only logged.
	 */
	private void addFailureMessageToJsonObject(JSONObject json, String errorMessage) {
		try {
			json.put("success", false);
			json.put("message", errorMessage);
		}
		catch (Exception e) {
			DebugLog.error("Exception", e.getMessage());
		}
	}

    /**
     * decodeResponse runs here on the main thread after doInBackground; its Serializable result,
     * which may be null, goes into the "data" extra.
     */
    protected void onDone(JSONObject json){
        Intent result = new Intent();
        result.putExtra("success", true);
        result.putExtra("data", this.decodeResponse(json));

        try {
            // Sent with the application context; a cancelled PendingIntent is logged and the
            // result is dropped.
            pIntent.send(context.getApplicationContext(), 0, result);
        } catch (PendingIntent.CanceledException e) {
            DebugLog.error("***", e.getMessage());
        }
    }
    
    protected void onFail(JSONObject json){
        Intent result = new Intent();
        result.putExtra("success", false);
		// The message is error_description if present, else message, else the localized
		// errore_response_null string, which is also used when json is null; for example
		// {"success":false,"message":"CONNECTION_ERROR"} yields "CONNECTION_ERROR".
		String message = "";
		if (json != null) {
			if (json.has("error_description")) {
				message = json.optString("error_description");
			} else if (json.has("message")) {
				message = json.optString("message");
			} else {
				message = appState.getContext().getResources().getString(R.string.errore_response_null);
			}
		}
        else {
			message = appState.getContext().getResources().getString(R.string.errore_response_null);
		}
        result.putExtra("message", message);

        try {
            pIntent.send(context.getApplicationContext(), 0, result);
        } catch (PendingIntent.CanceledException e) {
            DebugLog.error("***", e.getMessage());
        }
    }

	@Override
	protected JSONObject doInBackground(PendingIntent... params) {

		// Starts from an empty object so every catch block has an object to mark as failed.
		JSONObject result = new JSONObject();
		try {

			result = makeRequest();

		} catch (AuthenticationException e) {

			// The first PendingIntent given to execute, if any, is fired with no extras before the
			// result is marked LOGIN_EXPIRED.
			if (params.length > 0) {
				PendingIntent pendingIntent = params[0];
				try {
					pendingIntent.send();
				} catch (PendingIntent.CanceledException e1) {
					DebugLog.error("Exception", e1.getMessage());
				}
			}
			addFailureMessageToJsonObject(result, "LOGIN_EXPIRED");
		}
		catch (HttpHostConnectException hhce) {

			DebugLog.error("CarSharing", hhce.toString());
			DebugLog.error("***", hhce.getMessage());
			// Refused connections, unknown hosts and connect timeouts all map to CONNECTION_ERROR;
			// any other exception maps to ERROR.
			addFailureMessageToJsonObject(result, "CONNECTION_ERROR");
		}
		catch (UnknownHostException ue) {

			DebugLog.error("CarSharing", ue.toString());
			DebugLog.error("***", ue.getMessage());
			addFailureMessageToJsonObject(result, "CONNECTION_ERROR");
		}
		catch (ConnectTimeoutException cte) {

			DebugLog.error("CarSharing", cte.toString());
			DebugLog.error("***", cte.getMessage());
			addFailureMessageToJsonObject(result, "CONNECTION_ERROR");
		}
		catch (Exception e) {

			DebugLog.error("CarSharing", e.toString());
			DebugLog.error("***", e.getMessage());
			addFailureMessageToJsonObject(result, "ERROR");

		}
		return result;

	}

	/*************************************************************
	 * 
	 * 		Abstract method
	 * 
	 *************************************************************/
	public abstract Serializable decodeResponse(JSONObject json);
	protected abstract JSONObject makeRequest() throws Exception;

	public abstract String getRequestPath();

	@Override
	protected void onPostExecute(JSONObject result){

		// Success means "success" is true or "access_token" is non-empty; optString returns ""
		// rather than null, so the length check decides. For example, {"access_token":"x"} with no
		// success field still goes to onDone.
		if (result != null && (result.optBoolean("success")
				|| (result.optString("access_token") != null && result.optString("access_token").length() > 0))) {
			onDone(result);
		}
		else {
			onFail(result);
		}

		// The action text carries this instance's hash code, so receivers must register for that
		// exact string.
		Intent completedIntent = new Intent("TASK_COMPLETED " + this.hashCode());

		context.sendBroadcast(completedIntent);

	}
}
