/*
 * Plate-confirmation screen for ending a rental. When the user confirms, confirmDropoff maps
 * server error codes to message strings, builds the result PendingIntent and starts a
 * ConfermaDropoffTargaTask that fits the session's service type. If the session has no pickup
 * service type yet, rental state is fetched again. DropoffResponseDialog then stores the returned
 * rentals and calls confirmDropoff once more, with awaitingRentals as the guard. After the plate
 * is accepted, onPlateConfirmed either opens feedback (on-demand) or sends a further
 * pickup/drop-off confirmation (booking). When vehicle issues at drop-off are off, it fetches the
 * rental state instead, and DropoffResponseDialog picks the next screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.TripSummary;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaDropoffTargaTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaPickupDropoffTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropoffConfermaTargaActivity extends TargaConfirmationActivity {
	private RentalAppState session;

	/**
	 * Only set for BOOKING_CAR, from the "SEGNALAZIONE" extra; otherwise it stays null and is
	 * passed to the tasks as null.
	 */
	private Segnalazione segnalazione;
    /**
     * True only between a fetch caused by a missing service type and its reply; it makes
     * DropoffResponseDialog load rentals and retry instead of leaving the screen.
     */
    private boolean awaitingRentals = false;
    private Button sendButton;
    private TextView titleView2;
    /**
     * Read in onCreate from the pickup rental, and filled in again by DropoffResponseDialog after
     * a reload; onPlateConfirmed switches on it, so it must be set by then.
     */
    private RentalAppState.ServiceType serviceType;

    final void confirmDropoff()
    {
        // Keys are error codes the server may return and values are the string resources to show;
        // "TARGA_ERRATA" also appears in the status map below.
        Map<String, Integer> codeMap = new HashMap();
        codeMap.put("TARGA_ERRATA", Integer.valueOf(R.string.plate_check_again));
        codeMap.put("ONBOARD_KEY_MISSING", Integer.valueOf(R.string.dropoff_vehicle_key));
        codeMap.put("NOT_PLUGGED_IN", Integer.valueOf(R.string.dropoff_vehicle_plug));
        codeMap.put("DROPOFF_NOT_AVAILABLE", Integer.valueOf(R.string.dropoff_vehicle_available));
        codeMap.put("GLOVEBOX_NOT_LOCKED", Integer.valueOf(R.string.dropoff_vehicle_glove));
        codeMap.put("USER_FAR_AWAY_FROM_VEHICLE", Integer.valueOf(R.string.pickup_error_vehicle_too_far));
        codeMap.put("USER_NOT_EXISTS", Integer.valueOf(R.string.pickup_error_user_exists));
        codeMap.put("VEHICLE_NOT_CORRESPONDING", Integer.valueOf(R.string.pickup_error_message_targa));
        codeMap.put("VEHICLE_NOT_AVAILABLE", Integer.valueOf(R.string.pickup_error_message));
        codeMap.put("MISSING_PAYMENT_DATA", Integer.valueOf(R.string.pickup_error_payment));
        codeMap.put("INSOLVENT_USER", Integer.valueOf(R.string.alert_text_notification_insolvent_message));
        codeMap.put("VEHICLE_FAR_FROM_PARKINGLOT", Integer.valueOf(R.string.pickup_error_deposit));
        codeMap.put("ENGINE_ON", Integer.valueOf(R.string.pickup_error_engine_on));
        codeMap.put("VEHICLE_NOT_RENTED", Integer.valueOf(R.string.pickup_error_not_rented));
        codeMap.put("RENTAL_NOT_EXISTS", Integer.valueOf(R.string.pickup_error_rental_not_exists));
        codeMap.put("OTHER_RENTAL_OPEN", Integer.valueOf(R.string.pickup_error_other_rental_open));
        codeMap.put("VEHICLE_NOT_EXISTS", Integer.valueOf(R.string.pickup_error_notexist));
        codeMap.put("USER_NOT_AUTHORIZED", Integer.valueOf(R.string.pickup_error_authorization));
        codeMap.put("BOOKING_TOO_LONG", Integer.valueOf(R.string.pickup_error_booking_to_long));

        Map<String, Pair<String, String>> statusMap = new HashMap();
        statusMap.put("OK", new Pair("dropOffPlate", "Ok"));
        statusMap.put("TARGA_ERRATA", new Pair("dropOffPlate", "NoPickup"));
        statusMap.put("KO", new Pair("dropOffPlate", "Ko"));

        // Whichever task runs below reports its outcome through this PendingIntent, which carries
        // the "DROPOFF_CONFIRMED" action and both maps.
        PendingIntent intent = createConfirmationIntent("DROPOFF_CONFIRMED", R.layout.alert_call_assistance,
                R.string.alert_error_title, R.string.pickup_error_message_targa, codeMap, statusMap, null,
                new DropoffActionClickListener(this));



        String callback = this.session.getPickupServiceType();
        // An empty or null type means the session's rentals are not loaded; the fetch below runs,
        // and DropoffResponseDialog calls this method again once the rentals arrive. A non-empty
        // name that matches no ServiceType constant makes valueOf throw IllegalArgumentException.
        if (TextUtils.isEmpty(callback)) {
            this.awaitingRentals = true;
            showStartupError(this);
        } else {
            AuthenticatedRequestTask task = null;
            // Only ONDEMAND_CAR and BOOKING_CAR build a task; any other constant leaves task null,
            // so nothing is sent.
            switch (RentalAppState.ServiceType.valueOf(callback)) {
                case ONDEMAND_CAR:
                    // Position extras come from the launching intent and default to 0.0 when
                    // absent.
                    task = new ConfermaDropoffTargaTask(this.session.getRentalReference(), this.segnalazione, intent, this, Double.valueOf(getIntent().getDoubleExtra("lat", 0.0D)),
                            Double.valueOf(getIntent().getDoubleExtra("lon", 0.0D)), Double.valueOf(getIntent().getDoubleExtra("accuracy", 0.0D)), this.session.getPickupRentalId(),
                            serviceType);
                    break;


                case BOOKING_CAR:
                    // Order matters: the pickup rental id is saved as the recovery id before the
                    // booking id replaces the rental id. The BOOKING_CAR branch of onPlateConfirmed
                    // reads both values back.
                    this.session.setRecoveryRentalId(this.session.getPickupRentalId());
                    this.session.setRentalId(this.session.getBookingId());
                    // Unlike the on-demand branch, the plate is upper-cased and the booking id is
                    // passed as well as the pickup rental id.
                    task = new ConfermaDropoffTargaTask(this.session.getRentalReference().toUpperCase(), this.segnalazione, intent, this, Double.valueOf(getIntent().getDoubleExtra("lat", 0.0D)),
                            Double.valueOf(getIntent().getDoubleExtra("lon", 0.0D)), Double.valueOf(getIntent().getDoubleExtra("accuracy", 0.0D)), this.session.getPickupRentalId(), this.session.getBookingId(),
                            serviceType);

                    break;
            }


            if (task != null)
                task.doExecute();
        }
    }

	
	public void onConfirmPlate() {
    	confirmDropoff();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViewById runs with no setContentView in this method, so the superclass onCreate must
		// already have set a layout holding these ids.
		super.onCreate(savedInstanceState);
				
		session = RentalAppState.getInstance(this);
		titleView2 = (TextView) findViewById(R.id.minor_issue_title);
        titleView2.setText(R.string.dropoff_conferma_targa_title);
        plateTextView = (TextView) findViewById(R.id.plate_number);
        sendButton = (Button) findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new DropoffConfirmClickListener(this));
        
   
        if (getIntent() != null) {
            try {
                // A missing pickup rental or a null service-type name (Enum.valueOf throws
                // NullPointerException on null) lands in the catch below, leaving serviceType and
                // segnalazione null; an unknown name throws IllegalArgumentException, which is not
                // caught.
                this.serviceType = RentalAppState.ServiceType.valueOf(session.getPickupRental().getServiceType());

                // Only BOOKING_CAR reads the report extra; ONDEMAND_CAR leaves segnalazione null.
                switch (serviceType)
                {

                    case BOOKING_CAR:
                        this.segnalazione = getIntent().hasExtra("SEGNALAZIONE") ? (Segnalazione) getIntent().getSerializableExtra("SEGNALAZIONE") : null;
                        break;

                }

            }
            catch (NullPointerException npe) {
                Log.e("error", npe.getLocalizedMessage());
            }
        }

        plateTextView.setText(RentalAppState.getInstance(this).getRentalReference());
        // Asks the session for the error-code dictionary; DropoffMotivazioneActivity builds its
        // reason list from session.getErrorCodesDictionary.
        session.fetchErrorCodesDictionary();
       
	}
	
	    /**
	     * Each call registers a new DropoffResponseDialog as the target of the rental-state fetch.
	     * Its handleResponse then either retries the drop-off, returns to DrawerActivity or opens
	     * feedback.
	     */
	    private void showStartupError(Context context) {

        RentalService.getInstance(this).fetchRentalState(new DropoffResponseDialog(R.string.alert_error_title, R.string.splash_dialog_startup_error, new DropoffCloseClickListener(this)).getPendingIntent(context));
    }

    @Override
    protected void onPlateConfirmed(Intent intent) {
        Bundle bundle;

        switch (serviceType) {

            case ONDEMAND_CAR:
                // When vehicle issues at drop-off are off, both cases fetch rental state instead,
                // and DropoffResponseDialog picks the next screen.
                if (!session.getContextApp().getVehicleIssuesAtDropoff()) {
                    showStartupError(this);
                } else {

                    // The trip summary is taken from the rental detail before clearSelection runs,
                    // then handed to FeedbackNoleggioActivity together with the recovery rental
                    // id.
                    bundle = new Bundle();
                    bundle.putLong("idNoleggioRec", session.getRecoveryRentalId());
                    bundle.putSerializable("riepilogo", TripSummary.of(session.getRentalDetail()));
                    session.clearSelection();
                    Intent intentNuovo = new Intent(this, FeedbackNoleggioActivity.class);
                    intentNuovo.putExtras(bundle);
                    startActivity(intentNuovo);
                    finish();
                }
                return;

            case  BOOKING_CAR:
                if (!session.getContextApp().getVehicleIssuesAtDropoff()) {
                    showStartupError(this);
                } else {

                    AuthorityResponseReceiver error = new PlateErrorDialog(R.string.alert_error_title, R.string.errore_servizio_generico, null);
                    // Uses the ids set in the BOOKING_CAR branch of confirmDropoff: the recovery
                    // id is the former pickup rental id, and the rental id is the booking id.
                    // Replies go to PlateErrorDialog.
                    new ConfermaPickupDropoffTask(segnalazione, error.getPendingIntent(this), this, session.getRecoveryRentalId(), "DROPOFF", session.getRentalId(), serviceType).doExecute();
                }
                return;


        }


    }
	
	@Override
	protected String getScreenName() {
		return "dropOffPlate";
	}


    /**
     * On a reply it fetches rental state so DropoffResponseDialog can route the user. On an error
     * it unregisters before showing the dialog. Both paths unregister it.
     */
    private class PlateErrorDialog extends SimpleDialogReceiver {


        public PlateErrorDialog(int title, int msg, View.OnClickListener listener) {
            super(title, msg, listener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            showStartupError(context);
            unregister(context);

        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            unregister(context);
            super.showErrorDialog(context, intent);
        }
    }

    private class DropoffResponseDialog extends SimpleDialogReceiver {

        public DropoffResponseDialog(int title, int msg, View.OnClickListener listener) {
            super(title, msg, listener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Three paths: a pending retry loads the rentals and calls confirmDropoff again; with
            // rental feedback off the state is updated and DrawerActivity is reopened; otherwise
            // the feedback screen opens.
            if (DropoffConfermaTargaActivity.this.awaitingRentals) {
                DropoffConfermaTargaActivity.this.awaitingRentals = false;
                // "data" holds a serializable Map whose "rentals" entry is a list of JSON strings,
                // each parsed by Gson into one Rental; two strings give two Rentals. With no
                // "rentals" key or a null list, nothing further happens and the receiver stays
                // registered.
                Map responseMap = (Map) intent.getExtras().getSerializable("data");
                if (responseMap.containsKey("rentals")) {
                    List<Rental> rentalData = new ArrayList<Rental>();
                    List rentalsList = (List) responseMap.get("rentals");

                    if (rentalsList != null) {
                        for (int i = 0; i < rentalsList.size(); ++i) {

                            rentalData.add(new com.google.gson.Gson().fromJson((String) rentalsList.get(i), Rental.class));

                        }
                        session.setRentals(rentalData);
                        // serviceType is still null when onCreate could not read the pickup
                        // rental, so it is taken from the freshly loaded rentals before the retry.
                        if (serviceType == null) {
                            serviceType = RentalAppState.ServiceType.valueOf(session.getPickupRental().getServiceType());
                        }
                        DropoffConfermaTargaActivity.this.confirmDropoff();
                    }
                }
            } else if (!DropoffConfermaTargaActivity.this.session.getContextApp().getRentalFeedback()) {
                Map responseMap = (Map) intent.getExtras().getSerializable("data");
                DropoffConfermaTargaActivity.this.session.updateState(responseMap);
                Intent intentCancel = new Intent(DropoffConfermaTargaActivity.this, DrawerActivity.class);
                intentCancel.putExtra("START_VIEW", 9);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so DrawerActivity,
                // opened on START_VIEW 9, becomes the only activity.
                intentCancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DropoffConfermaTargaActivity.this.startActivity(intentCancel);
                unregister(context);
                DropoffConfermaTargaActivity.this.finish();
            } else {
                // As in onPlateConfirmed, the bundle is filled from the rental detail before
                // clearSelection, and the saved report forms are cleared before feedback opens.
                Bundle bundle = new Bundle();
                bundle.putLong("idNoleggioRec", DropoffConfermaTargaActivity.this.session.getRecoveryRentalId());
                bundle.putSerializable("riepilogo", TripSummary.of(DropoffConfermaTargaActivity.this.session.getRentalDetail()));
                DropoffConfermaTargaActivity.this.session.clearSelection();
                Map responseMap = (Map) intent.getSerializableExtra("data");
                DropoffConfermaTargaActivity.this.session.updateState(responseMap);
                SegnalazioneForms.clearSegnalazione(DropoffConfermaTargaActivity.this.getApplicationContext());
                Intent intentNuovo = new Intent(DropoffConfermaTargaActivity.this, FeedbackNoleggioActivity.class);
                intentNuovo.putExtras(bundle);
                DropoffConfermaTargaActivity.this.startActivity(intentNuovo);
                unregister(DropoffConfermaTargaActivity.this);
                DropoffConfermaTargaActivity.this.finish();
            }
        }
    }

}
