/*
 * Handles the answer to a request to end a rental. On success it stores the ErrorCodesDictionary
 * from the "data" extra in RentalAppState and, only when built with a LoadingDialog, dismisses it
 * and opens DropoffMotivazioneActivity. On failure it shows no dialog and only dismisses that
 * loading dialog.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DropoffMotivazioneActivity;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Specializzazione del receiver chiamato in risposta al messaggio
 * di teminazione di un noleggio sulla base dei codici di errore
 * definiti dall'autorità di riferimento
 * 
 * 
 */
public class DropoffReceiver extends ExtendedDialogReceiver{



	private RentalAppState session;
	private LoadingDialog listener2;


	public DropoffReceiver(LoadingDialog listener2) {
		super();
		this.listener2 = listener2;
	}
	/**
	 * With this constructor listener2 stays null, so success only updates the error codes and
	 * failure does nothing.
	 */
	public DropoffReceiver() {
		super();
	}


	@Override
	public void handleResponse(Context context, Intent intent) {
		session = RentalAppState.getInstance(context);
		
		Bundle bundle = intent.getExtras();
		ErrorCodesDictionary errorCodes = (ErrorCodesDictionary) bundle.getSerializable("data");
		session.updateErrorCodesDictionary(errorCodes);

		if(listener2 != null){
			listener2.dismiss();
			DebugLog.debug("CarSharing", "Dropoff - Motivazione");
			context.startActivity(new Intent(context, DropoffMotivazioneActivity.class));
		}
	}
	
	
	@Override
	public void showErrorDialog(Context context, Intent intent) {
		// Replaces the inherited dialog logic entirely and does not call super.
		if(listener2 != null)
			listener2.dismiss();
	}
}
