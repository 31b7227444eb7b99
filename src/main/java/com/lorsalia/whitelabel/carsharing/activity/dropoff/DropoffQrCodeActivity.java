/*
 * Confirms the vehicle drop-off once a QR code is scanned. handleQrCode reaches
 * confirmDropoffWithAlert, which builds a response receiver with error-code and label maps and
 * sends a ConfermaDropoffQrCodeTask shaped by the service type. On success, an on-demand rental
 * goes straight to the feedback screen. A booking first sends a ConfermaPickupDropoffTask, whose
 * reply FeedbackReceiver turns into the feedback screen. onCreate prepares the shared rental
 * state, the service type and the report from the intent, and both receivers read them later.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.TripSummary;
import com.lorsalia.whitelabel.carsharing.activity.DropoffMotivazioneActivity;
import com.lorsalia.whitelabel.carsharing.activity.FeedbackNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.activity.QrCodeScannerActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.service.FeedbackService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaDropoffQrCodeTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaPickupDropoffTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DropoffQrCodeActivity extends QrCodeScannerActivity {
	/**
	 * The shared rental state holds the pickup, recovery, booking and rental ids used by
	 * confirmation and feedback.
	 */
	private RentalAppState rentalManager;
	/**
	 * Stays null when no pickup rental exists, and confirmDropoffWithAlert then sends no task.
	 */
	private RentalAppState.ServiceType serviceType;
	/**
	 * The screen tracker is registered as the receiver's listener and is dismissed when feedback
	 * opens or an error shows.
	 */
	private LoadingDialog statusDialog;
    private FeedbackService sessionManager2;
    private Segnalazione segnalazione;

	/**
	 * Set when an error response carries the message "NOT_PLUGGED_IN", and nothing in this class
	 * clears it.
	 */
	boolean pluggedInError;
	
    /**
     * Handles the reply to the booking's second confirmation call by opening the feedback screen.
     */
    private class FeedbackReceiver extends SimpleDialogReceiver {

    	@Override
    	public void handleResponse(Context context, Intent intent) {
    		Bundle extras = new Bundle();
    		// The recovery id and trip summary are read before clearSelection, so they reflect the
    		// selection as it stood.
    		extras.putLong("idNoleggioRec", rentalManager.getRecoveryRentalId());
    		extras.putSerializable("riepilogo", TripSummary.of(rentalManager.getRentalDetail()));
    		DebugLog.debug("CarSharing", "Passo la palla al Feedback");
    		rentalManager.clearSelection();
	    	// Only a booking clears the stored report here.
	    	switch (serviceType) {
	    		case BOOKING_CAR:
	    			SegnalazioneForms.clearSegnalazione(getApplicationContext());
	    			break;
	    		default:
	    			break;
    		}
    		Intent i = new Intent(context, FeedbackNoleggioActivity.class);
    		i.putExtras(extras);
    		startActivity(i);
    		// The activity finishes after launching feedback, so back does not return to the
    		// scanner.
    		statusDialog.dismiss();
    		finish();
    	}

    	@Override
    	public void showErrorDialog(Context context, Intent intent) {
    		// The loading dialog is closed first so it does not stay over the error dialog.
    		statusDialog.dismiss();
    		super.showErrorDialog(context, intent);
    	}
    }
    
    /**
     * Receives the QR confirmation reply. Its two alert options refresh or restart the QR flow.
     */
    private class ErrorAlertReceiver extends ExtendedDialogReceiver {
		public ErrorAlertReceiver(int layoutId, int titleTextId, int messageTextId, View.OnClickListener firstOptionListener,
				View.OnClickListener secondOptionListener) {
			super(layoutId, titleTextId, messageTextId, firstOptionListener, secondOptionListener);
		}
    	
    	@Override
    	public void handleResponse(Context context, Intent intent) {
    		// A booking needs a second "DROPOFF" confirmation before feedback. An on-demand rental
    		// opens feedback at once, and any other type does nothing.
    		switch (serviceType) {
    		case BOOKING_CAR:
    			AuthorityResponseReceiver feedbackReceiver = new FeedbackReceiver();

    			ConfermaPickupDropoffTask task = new ConfermaPickupDropoffTask(segnalazione, 
    					feedbackReceiver.getPendingIntent(DropoffQrCodeActivity.this), 
    					DropoffQrCodeActivity.this, 
    					rentalManager.getRecoveryRentalId(), 
    					"DROPOFF",
    					rentalManager.getRentalId(),
    					serviceType);
    			task.doExecute();
				break;
    		case ONDEMAND_CAR:
    			Bundle extras2 = new Bundle();
    			extras2.putLong("idNoleggioRec", rentalManager.getRecoveryRentalId());
    			extras2.putSerializable("riepilogo", TripSummary.of(rentalManager.getRentalDetail()));
    			DebugLog.debug("CarSharing", "Passo la palla al Feedback");
    			rentalManager.clearSelection();
    			SegnalazioneForms.clearSegnalazione(getApplicationContext());
    		    Intent i2 = new Intent(context, FeedbackNoleggioActivity.class);
    		    i2.putExtras(extras2);
    		    startActivity(i2);
    		    finish();
    			break;
    			
    		default:
    			break;
    		}
    	}
    	
    	@Override
    	public void showErrorDialog(Context context, Intent intent) {
    		// On error a booking drops its pending item before the message is examined.
    		switch (serviceType) {
			case BOOKING_CAR:
				rentalManager.clearPendingItem();
				break;
			default:
				break;
			}
    		Bundle extras = intent.getExtras();
    		String bodyString = extras.getString("message");
    		// The flag is set only on an exact match of the message string.
    		if ("NOT_PLUGGED_IN".equals(bodyString)) {
    			pluggedInError = true;
    		}
    		super.showErrorDialog(context, intent);
    	}
    }
    
    /**
     * Builds the receiver, marks the pickup rental as the recovery rental, and sends the
     * confirmation with the scanned value and the intent's position.
     */
    final void confirmDropoffWithAlert() {
    	
		AuthorityResponseReceiver responseReceiver = 
				new ErrorAlertReceiver(R.layout.alert_call_assistance,
						R.string.alert_error_title,
						R.string.alert_error_text,
						new QrRefreshListener(this),
						new QrRestartListener(this));

		responseReceiver.setListener(statusDialog);
		// Server error codes map to local strings, for example "NOT_PLUGGED_IN" to the
		// plug-drop-off message.
		Map<String, Integer> originalCodeToResourceMap = new HashMap<String, Integer>();
		originalCodeToResourceMap.put("QRCODE_ERRATO", R.string.QRCODE_ERRATO);
		originalCodeToResourceMap.put("ONBOARD_KEY_MISSING", R.string.dropoff_vehicle_key);
		originalCodeToResourceMap.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
		originalCodeToResourceMap.put("DROPOFF_NOT_AVAILABLE", R.string.dropoff_vehicle_available);
		originalCodeToResourceMap.put("GLOVEBOX_NOT_LOCKED", R.string.dropoff_vehicle_glove);
		originalCodeToResourceMap.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
		originalCodeToResourceMap.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
		originalCodeToResourceMap.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
		originalCodeToResourceMap.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
		originalCodeToResourceMap.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);
		originalCodeToResourceMap.put("VEHICLE_FAR_FROM_PARKINGLOT", R.string.pickup_error_deposit);
		originalCodeToResourceMap.put("USER_NOT_EXISTS", R.string.pickup_error_user_exists);
		originalCodeToResourceMap.put("ENGINE_ON", R.string.pickup_error_engine_on);
		originalCodeToResourceMap.put("VEHICLE_NOT_RENTED", R.string.pickup_error_not_rented);
		originalCodeToResourceMap.put("RENTAL_NOT_EXISTS", R.string.pickup_error_rental_not_exists);
		originalCodeToResourceMap.put("OTHER_RENTAL_OPEN", R.string.pickup_error_other_rental_open);
		originalCodeToResourceMap.put("VEHICLE_NOT_EXISTS", R.string.pickup_error_notexist);
		originalCodeToResourceMap.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
		originalCodeToResourceMap.put("BOOKING_TOO_LONG", R.string.pickup_error_booking_to_long);
		responseReceiver.setErrorCodeMap(originalCodeToResourceMap);
		// The server dictionary is attached only once it has loaded, and onCreate requests it.
		if (RentalAppState.getInstance(this).getErrorCodesDictionary() != null) {
			responseReceiver.setErrorCodes(RentalAppState.getInstance(this).getErrorCodesDictionary());
		}
		// Each response code maps to a pair whose first element is this screen's name,
		// "dropOffQrCode", with a per-outcome label.
		Map<String, Pair< String, String>> messageCodeToCustomLabelMap = new HashMap < String, Pair < String, String >> ();		
		
		messageCodeToCustomLabelMap.put("OK", new Pair<String,String>("dropOffQrCode","qrOk"));
		messageCodeToCustomLabelMap.put("KO", new Pair<String,String>("dropOffQrCode","qrKo"));
		messageCodeToCustomLabelMap.put("QRCODE_ERRATO", new Pair<String,String>("dropOffQrCode","NoPickup"));
		
		responseReceiver.setMessages(messageCodeToCustomLabelMap);
        
		PendingIntent callback = responseReceiver.getPendingIntent(this);
		AuthenticatedRequestTask task = null;
        Long idNoleggioRec = rentalManager.getPickupRentalId();
        rentalManager.setRecoveryRentalId(idNoleggioRec);
        // A positive booking id replaces the rental id, while a null or zero id leaves it
        // unchanged.
        if ((rentalManager.getBookingId() != null) && (rentalManager.getBookingId() > 0)) {
        	rentalManager.setRentalId(rentalManager.getBookingId());
        }
        // The on-demand task gets the accuracy cast to float and no booking id. The booking task
        // needs a non-null booking id because it unboxes it.
        if (serviceType != null) switch (serviceType) {
        	case ONDEMAND_CAR:
        		task = new ConfermaDropoffQrCodeTask(scannedValue, segnalazione,
        				callback, this, idNoleggioRec.longValue(), 
        				getIntent().getDoubleExtra("lat", 0.00),
        				getIntent().getDoubleExtra("lon", 0.00),
        				(float) getIntent().getDoubleExtra("accuracy", 0.00),
        				serviceType);
        		break;
        	case BOOKING_CAR:
        		task =  new ConfermaDropoffQrCodeTask(scannedValue, segnalazione,
        				callback, this, idNoleggioRec.longValue(), 
        				getIntent().getDoubleExtra("lat", 0.00),
        				getIntent().getDoubleExtra("lon", 0.00),
        				getIntent().getDoubleExtra("accuracy", 0.00),
        				rentalManager.getBookingId().longValue(), serviceType);
        		break;
        	default: break;
        }
        if (task != null) {
        	task.doExecute();
        }
	}
    
    /**
     * Starts the reason screen with an empty bundle, so no position or report extras are carried,
     * then closes this screen.
     */
    final void openMotivation() {
    	DebugLog.debug("CarSharing", "Dropoff - Motivazione");
		Intent intent = new Intent(this, DropoffMotivazioneActivity.class);
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);

		startActivity(intent);
    	finish();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sessionManager2 = FeedbackService.getInstance(this);
		statusDialog = getScreenTracker();
		rentalManager = RentalAppState.getInstance(this);
		segnalazione = (Segnalazione) getIntent().getSerializableExtra("SEGNALAZIONE");
		// Requested here so the dictionary can be in place by the time a scan triggers
		// confirmation.
		rentalManager.fetchErrorCodesDictionary();
		Rental rental = rentalManager.getPickupRental();
		if (rental != null) {
			// The rental's service type string must exactly match a ServiceType constant name, or
			// valueOf throws.
			serviceType = RentalAppState.ServiceType.valueOf(rental.getServiceType());
		}
		
		
	}
	
	@Override
	public void onInputTargaClick(View view) {
		AnalyticsUtil.getInstance().trackEvent("P3", "Q1");		

		Intent i = new Intent(this, DropoffTargaActivity.class);
		i.putExtra("lat", getIntent().getDoubleExtra("lat", 0.00));
		i.putExtra("lon", getIntent().getDoubleExtra("lon", 0.00));
		i.putExtra("accuracy", getIntent().getDoubleExtra("accuracy", 0.00));
		i.putExtra("SEGNALAZIONE", segnalazione);

		i.putExtra("TARGA_ACTIVITY_APP_VIEW", serviceType);
		startActivity(i);
	}

	@Override
	protected void handleQrCode() {
		initCamera();
	}


	protected void initCamera() {
		confirmDropoffWithAlert();
	}
	
	@Override
	protected String getScreenName() {
		return "dropOffQrCode";
	}



	@Override
	protected int getQrTextResource() {
		return R.string.qr_code_dropoff_text;
	}
	
	@Override
	protected int getQrTitleResource() {
		return R.string.qr_code_dropoff_title;
	}


}
