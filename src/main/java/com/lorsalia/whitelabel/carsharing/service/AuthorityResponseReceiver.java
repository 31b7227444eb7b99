package com.lorsalia.whitelabel.carsharing.service;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesArrays;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Locale;
import java.util.Map;

/*
 * Receiver base per le risposte dei task verso il server: si registra su
 * un'azione unica e gestisce l'esito positivo o di errore della risposta.
 */
public abstract class AuthorityResponseReceiver extends BroadcastReceiver {
	
	/**
	 * Shown on registration when a network is available, and dismissed on every response unless
	 * the quick tour is running.
	 */
	protected LoadingDialog listener;
	protected Map<String, Pair<String, String>> messages;
	protected ErrorCodesDictionary errorCodes;
	protected Map<String, Integer> errorCodeMap;
	/**
	 * Used by the base error handling only when set; the dialog subclasses build and show their
	 * own dialogs.
	 */
	protected AlertDialog dialog;
	protected boolean registered = false;
	/**
	 * Assigned by getPendingIntent and onReceive; notifySessionLost reads it, so it must be set
	 * before that call.
	 */
	private Context context;

	/**
	 * Crea il PendingIntent da attivare quando arriva la risposta
	 * al task effettuato.
	 * 
	 * @param context contesto dell'applicazione
	 * @param action stringa unica rappresentante il PendingIntent
	 */
	private PendingIntent createPendingIntent(Context context,String action){
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// If registration throws, the receiver is unregistered and registered again; a second
		// failure is not caught here and reaches the caller.
		try {
			registerNotExported(context, this, filter);
			registered = true;
		} catch (Exception e) {
			Log.i("ERRORE RECEIVER", e.getLocalizedMessage());
			if(context != null){
				this.unregister(context);
				registerNotExported(context, this, filter);
				registered = true;
			}
		}
		// Loading is shown only with a listener and an available network; onReceive dismisses it
		// when the response arrives.
		if (listener != null && RentalAppState.isNetworkAvailable(context)) {
			listener.showLoading();
		}
		
		// onReceive reads the success, message and UNREGISTER extras from the intent delivered on
		// this action.
		Intent intent = new Intent(action);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		return pi;
	}
	
	/**
	 * Registers a receiver that only this app's own broadcasts and pending intents reach.
	 */
	public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Implementazione della logica di elaborazione della risposta
	 * da parte dell'autorità. 
	 * 
	 * @param context contesto dell'applicazione
	 * @param intent intent con i parametri utili a processare la risposta
	 */
	public abstract void handleResponse(Context context, Intent intent);

	/**
	 * Ottiene il PendingIntent da utilizzare per catturare l'intent propagato
	 * dall'applicazione alla ricezione di una risposta dall'autorità, previa
	 * registrazione per ottenere l'intent dal sistema.
	 * 
	 * @see {@link Context#registerReceiver}
	 * 
	 * @param context contesto dell'applicazione
	 * @return PendingIntent associato al BroadcastReceiver corrente, registrato
	 * ad ricevere intent globali propagati all'interno dell'applicazione
	 * corrente
	 * 
	 * @see {@link BroadcastReceiver}
	 */
	public PendingIntent getPendingIntent(Context context){
		// The action is the subclass's fully qualified name, so every instance of the same
		// subclass listens on the same action.
		String action = this.getClass().getName();
		this.context = context;
		return this.createPendingIntent(context, action);
	}

	/**
	 * Annulla la registrazione del receiver; eventuali errori vengono
	 * solo registrati nel log.
	 * 
	 * @param context contesto dell'applicazione
	 */
	public void unregister(Context context) {
		try {
			context.unregisterReceiver(this);
			this.registered = false;
		} catch(Exception e) {
			DebugLog.error("***", e.getMessage());
		}
	}
	
	/**
	 * True only with a non-null message, a dictionary set, and a non-empty translation.
	 */
	protected boolean hasTranslation(String errorMessage) {
		return (errorMessage != null && getErrorCodes() != null
				&& translate(errorMessage).length() > 0);
	}
	
	public boolean isRegistered() {
		return registered;
	}
	
	/**
	 * Chiude l'indicatore di caricamento, a meno che sia in corso
	 * il quick tour.
	 */
	public void notifySessionLost() {
		if (listener != null 
				&& !RentalAppState.getInstance(context).isQuickTourRunning()) {
			listener.dismiss();
		}
	}
	
	/**
	 * Alla ricezione della risposta annulla la registrazione, chiude il
	 * caricamento e, salvo il flag UNREGISTER, passa l'intent a
	 * handleResponse in caso di successo o a showErrorDialog in caso di errore.
	 * 
	 * @param context contesto dell'applicazione
	 * @param intent intent con l'esito della risposta
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering first makes each registration handle a single response; the next request
		// needs a new getPendingIntent call.
		this.unregister(context);
		this.context = context;
		
		this.notifySessionLost();
		
		DebugLog.debug("CarSharing", "AuthorityResponseReceiver: unregister");
		Bundle bundle = intent.getExtras();

		// Con il flag UNREGISTER la risposta viene ignorata
		if (bundle != null && !bundle.getBoolean("UNREGISTER")) {
			// A missing "success" extra reads as false, so the response takes the error path.
			boolean response = bundle.getBoolean("success");

			DebugLog.debug("CarSharing", (response) ? "Response success: true" : "Response success: false");
			if (response) {
				onOk();
				this.handleResponse(context, intent);
			}else{
				// Risposta di errore: viene mostrato il dialog di errore
				this.showErrorDialog(context, intent);
			}
		}
	}
	
	@Deprecated
	public PendingIntent getPendingIntentFor(Context context, String action){
		return this.createPendingIntent(context, action);
	}
	
	public ErrorCodesDictionary getErrorCodes() {
		return errorCodes;
	}

	protected boolean hasErrorCode(String errorCode) {
		return errorCode != null && getErrorCodeMap() != null
				&& getErrorCodeMap().containsKey(errorCode);
	}
	
	protected boolean isNoRentalError(String errorCode) {
		return "NOLEGGIO_INESISTENTE".equals(errorCode);
	}

	protected boolean isConnectionError(String errorCode) {
		return "CONNECTION_ERROR".equals(errorCode);
	}

	/**
	 * Subclasses return false to skip the reload dialog for NOLEGGIO_INESISTENTE, which then falls
	 * through to the generic dialog.
	 */
	protected boolean isDefaultEnabled(){
		return true;
	}
	
	protected void restartSplash(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("innerReload", true);
		// NEW_TASK together with CLEAR_TASK discards the current task, leaving the splash as its
		// only activity.
		intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
	
	protected String translate(String errorMessage) {
		// Italian codes are used only when the default locale's language name is "italiano"; every
		// other locale gets the English codes.
		String lang = Locale.getDefault().getDisplayLanguage();
		ErrorCodesArrays errorCodes;
		// With no dictionary set, the NullPointerException is caught and empty code arrays are
		// used, so the lookup still runs.
		try{
			errorCodes = (getErrorCodes() != null && lang.equalsIgnoreCase("italiano"))?getErrorCodes().getCodesIta():getErrorCodes().getCodesEng();
		}catch(NullPointerException ne){
			Log.e("ERROR", ne.getMessage());
			errorCodes = new ErrorCodesArrays();
		}
		return ErrorCodesDictionary.getStringFromCodesArray(errorCodes,errorMessage);
	}
	
	protected Pair<String, String> findMessage(String key) {
		if (getMessages() != null && getMessages().containsKey(key)) {
			return getMessages().get(key);
		} else {
			return null;
		}
	}

	private void onOk() {
		findMessage("OK");
	}

	public void showErrorDialog(Context context, Intent intent) {
		// Without a dialog nothing is shown here, but the message lookup below still runs.
		if (dialog != null) {
			// Assumes the intent has extras; a null bundle here throws.
			String errorMessage = intent.getExtras().getString("message");
			if (this.hasTranslation(errorMessage))
				dialog.setMessage(translate(errorMessage));				
			else {
				if(this.hasErrorCode(errorMessage)){
					int message = getErrorCodeMap().get(errorMessage);
					dialog.setMessage(context.getString(message));					
				}else if("Missing grant type".equals(errorMessage) || "LOGIN_EXPIRED".equals(errorMessage)){
					dialog.setMessage(context.getString(R.string.sessione_scaduta_msg));
				}
			}
			dialog.show();
		}
		handleUnknownMessage(intent);
	}

	private void handleUnknownMessage(Intent intent) {
		Pair<String, String> messagePair = findMessage(intent.getExtras().getString("message"));

		if (messagePair == null) {
			findMessage("KO");
		}
	}

	public Map<String, Pair<String, String>> getMessages() {
		return messages;
	}

	public void setListener(LoadingDialog listener) {
		this.listener = listener;
	}

	public void setErrorCodes(ErrorCodesDictionary errorCodes) {
		this.errorCodes = errorCodes;
	}

	public void setMessages(Map<String, Pair<String, String>> messages) {
		this.messages = messages;
	}

	public Map<String, Integer> getErrorCodeMap() {
		return errorCodeMap;
	}

	public void setErrorCodeMap(Map<String, Integer> errorCodeMap) {
		this.errorCodeMap = errorCodeMap;
	}

}
