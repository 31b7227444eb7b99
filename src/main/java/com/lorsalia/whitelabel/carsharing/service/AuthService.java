/*
 * Signs the user in and out through the authManager that BaseService provides. login wraps a
 * LoginTask in a LoginInterceptor, and the task sends username, password and grant_type "password"
 * as a parameter map to authManager.login. logout starts a RevokeTokenTask with the current access
 * and refresh tokens. It then resets credential flags in RentalAppState, removes rental and
 * booking keys from shared preferences and restarts push setup. The revoke outcome reaches
 * LogoutListener, which clears the stored token whether the request succeeded or failed.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoginInterceptor;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.gcm.PushManager;
import com.lorsalia.whitelabel.carsharing.task.PostRequestTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Management di autenticazioni
 *
 */
public class AuthService extends BaseService {
	/**
	 * Lazily created shared instance, built with the Context of the first getInstance call.
	 */
	protected static AuthService instance = null;

	public AuthService(Context context) {
		super(context);
	}

	/**
	 * Later calls return the existing object and ignore their Context argument.
	 */
	public static AuthService getInstance(Context context) {
		if (instance == null)
			instance = new AuthService(context);
		return instance;
	}

	public void login(String username, String password, PendingIntent feedback) {
		LoginTask task = new LoginTask(username, password, feedback, context);
		LoginInterceptor loginInterceptor = new LoginInterceptor(context);
		// Runs the task through executeWithoutCheck, whereas the other services call execute on
		// their interceptor.
		loginInterceptor.executeWithoutCheck(task);
	}



	/**
	 * The body string and the parameter map carry the same three entries, but makeRequest sends
	 * only the map, and the request path is empty.
	 */
	public class LoginTask extends PostRequestTask {
		/**
		 * Parametri per l'autenticazione dell'utente
		 */
		private final String username;
		private final String password;

		public LoginTask(String username, String password,
				PendingIntent feedback, Context context) {
			super(feedback,context);
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onCancelled() {
			if(taskAgent!=null)
				taskAgent.unregisterReceiver();
		}

		@Override
		public String getBodyParameters() {
			HashMap<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			params.put("grant_type", "password");
			// HashMap.toString gives text like {username=u, password=p, grant_type=password} in no
			// fixed order; makeRequest does not read it.
			return params.toString();
		}

		@Override
		protected JSONObject makeRequest() throws Exception {
			// Sends the parameter map straight to authManager.login, so getRequestPath and
			// getBodyParameters play no part in this request.
			return AuthService.this.authManager.login(this.getRequestParameters());
		}

		@Override
		public String getRequestPath() {
			return "";
		}

		@Override
		public Map<String, String> getRequestParameters()
		{
			final Map<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			params.put("grant_type", "password");
			return params;
		}

		@Override
		public Serializable decodeResponse(JSONObject holder) {
			return null;
		}

	}

	/**
	 * Posts both tokens as a JSON body to oauth/revoke through authManager.postQuietly; it decodes
	 * nothing from the reply.
	 */
	public class RevokeTokenTask extends PostRequestTask
	{
		/**
		 * Parametri per l'autenticazione dell'utente
		 */
		private final String accessToken;
		private final String refreshToken;

		public RevokeTokenTask(String token, String refreshToken, PendingIntent feedback, Context context) {
			super(feedback,context);
			this.accessToken = token;
			this.refreshToken = refreshToken;
		}

		@Override
		protected void onCancelled() {
			if(taskAgent!=null)
				taskAgent.unregisterReceiver();
		}

		@Override
		public String getBodyParameters()
		{
			final Map<String, String> params = new HashMap<String, String>();
			params.put("refresh_token", refreshToken);
			params.put("access_token", accessToken);
			// Example: tokens "a" and "r" give the JSON object
			// {"refresh_token":"r","access_token":"a"}, with keys in any order.
			return new JSONObject(params).toString();
		}

		@Override
		protected JSONObject makeRequest() throws Exception {
			return AuthService.this.authManager.postQuietly(this.getRequestPath(), this.getBodyParameters());
		}

		@Override
		public String getRequestPath() {
			return "oauth/revoke";
		}

		@Override
		public Serializable decodeResponse(JSONObject holder) {
			return null;
		}

		@Override
		public Map<String, String> getRequestParameters() {
			return null;
		}
	}

	public void logout() {

		try {

			LogoutListener listener = new LogoutListener();
			// The listener's PendingIntent is passed both as feedback and to execute, so the
			// revoke result is delivered to LogoutListener.
			PendingIntent pendingIntent = listener.getPendingIntent(context);

			// The tokens are read before any clearing; in this code clearToken is called only from
			// LogoutListener's handlers.
			RevokeTokenTask task = new RevokeTokenTask(authManager.getAccessToken(), authManager.getRefreshToken(), pendingIntent, context);
			task.execute(pendingIntent);

			//Ripulisco il RentalAppState
			RentalAppState rentalAppState = RentalAppState.getInstance(context.getApplicationContext());
			// After logout the app asks again whether to save credentials, forgets remembered
			// credentials and leaves offline mode.
			rentalAppState.setAskToSaveCredentials(true);
			rentalAppState.setRememberCredentials(false);
			rentalAppState.setOffline(false);

			//Ripulisco le Preferences salvate
			SharedPreferences settings = context.getSharedPreferences(
					context.getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("idRental");
			editor.remove("statoNoleggio");
			editor.remove("idBooking");
			editor.remove("idNoleggioRecovery");
			editor.remove("ELECTRIC_USAGE_KEY");
			editor.remove("savedMail");
			// These ids are read from the stored values, which the pending removals do not affect
			// before commit. Each non-empty id removes five token keys suffixed with it, plus its
			// own key; for example, an id of "42" removes OPEN_TOKEN_42 through C_UUID_TOKEN_42.
			String idBk = settings.getString("STATO_APPLICAZIONE_ID_BOOKING", null);
			String bdgetcode = settings.getString("BOOKING_DETAIL_GET_CODE", null);
			String getrentalsgetid = settings.getString("GET_RENTALS_GET_ID", null);
			if(!TextUtils.isEmpty(idBk)) {
				editor.remove("OPEN_TOKEN_" + idBk);
				editor.remove("CLOSE_TOKEN_" + idBk);
				editor.remove("IDBLE_TOKEN_" + idBk);
				editor.remove("S_UUID_TOKEN_" + idBk);
				editor.remove("C_UUID_TOKEN_" + idBk);
				editor.remove("STATO_APPLICAZIONE_ID_BOOKING");
			}

			if(!TextUtils.isEmpty(bdgetcode)) {
				editor.remove("OPEN_TOKEN_" + bdgetcode);
				editor.remove("CLOSE_TOKEN_" + bdgetcode);
				editor.remove("IDBLE_TOKEN_" + bdgetcode);
				editor.remove("S_UUID_TOKEN_" + bdgetcode);
				editor.remove("C_UUID_TOKEN_" + bdgetcode);
				editor.remove("BOOKING_DETAIL_GET_CODE");
			}

			if(!TextUtils.isEmpty(getrentalsgetid)) {
				editor.remove("OPEN_TOKEN_" + getrentalsgetid);
				editor.remove("CLOSE_TOKEN_" + getrentalsgetid);
				editor.remove("IDBLE_TOKEN_" + getrentalsgetid);
				editor.remove("S_UUID_TOKEN_" + getrentalsgetid);
				editor.remove("C_UUID_TOKEN_" + getrentalsgetid);
				editor.remove("GET_RENTALS_GET_ID");
			}

			// commit writes synchronously, so every removal is stored before push setup restarts.
			editor.commit();

			PushManager.getInstance(context.getApplicationContext()).initInBackground();

		} catch (Exception ex) {
			// An exception in any earlier step skips every later step and is only logged.
			DebugLog.error("***", ex.getMessage());
		}
	}

	/**
	 * Both callbacks clear the token, so the local session ends even when the server revoke fails.
	 */
	private class LogoutListener extends AuthorityResponseReceiver
	{
		@Override
		public void handleResponse(Context context, Intent intent)
		{
			DebugLog.debug("***", "LOGOUT DONE");
			//Ripulisco i dati sulla WebService
			AuthService.this.authManager.clearToken();
		}

		@Override
		public void showErrorDialog(Context context, Intent intent)
		{
			DebugLog.debug("***", "LOGOUT ERROR");
			//Ripulisco i dati sulla WebService
			AuthService.this.authManager.clearToken();
		}
	}
}
