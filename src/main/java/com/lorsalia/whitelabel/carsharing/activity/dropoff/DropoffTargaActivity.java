/*
 * Ends a rental by plate entry. The inherited plate screen calls submitPlate, which runs
 * confirmDropoff to send a dropoff confirmation task chosen by the rental's pickup service type.
 * Server error codes are mapped to user messages, and PlateRetryListener either resubmits or opens
 * the motivation screen after a not-plugged-in error. handleResult branches on the screen mode: a
 * booking rental sends a further DROPOFF confirmation, and an on-demand rental opens the feedback
 * survey. If the relevant flag is off, a rental state refresh runs through FeedbackReceiver, which
 * applies the new state, clears the selection and stored report, and starts the survey.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.TripSummary;
import com.lorsalia.whitelabel.carsharing.activity.PlateInputActivity;
import com.lorsalia.whitelabel.carsharing.activity.DropoffMotivazioneActivity;
import com.lorsalia.whitelabel.carsharing.activity.FeedbackNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaDropoffTargaTask;
import com.lorsalia.whitelabel.carsharing.task.ConfermaPickupDropoffTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class DropoffTargaActivity extends PlateInputActivity {

    /**
     * Shared rental state, fetched in onCreate; confirmDropoff, handleResult and both receivers
     * read and update the rental, booking and recovery ids through it.
     */
    private RentalAppState rentalController;
    /**
     * Screen mode read from the launching intent; it selects the branch in onCreate and
     * handleResult and is passed to every request task.
     */
    private RentalAppState.ServiceType appView;
    /**
     * Vehicle report, read from the intent only in booking mode; it stays null for on-demand
     * rentals but is still passed to the tasks.
     */
    private Segnalazione segnalazione;

    /**
     * Builds the error and tracking tables, wraps them in a pending intent with a retry listener
     * and starts the task for the current pickup type. It runs from submitPlate and again each
     * time PlateRetryListener retries.
     */
    final void confirmDropoff() {

        // server error codes mapped to the message shown to the user
        final Map<String, Integer> errorStrings = new HashMap<String, Integer>();
        errorStrings.put("TARGA_ERRATA", R.string.plate_check_again);
        errorStrings.put("ONBOARD_KEY_MISSING", R.string.dropoff_vehicle_key);
        errorStrings.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
        errorStrings.put("DROPOFF_NOT_AVAILABLE", R.string.dropoff_vehicle_available);
        errorStrings.put("GLOVEBOX_NOT_LOCKED", R.string.dropoff_vehicle_glove);
        errorStrings.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
        errorStrings.put("USER_NOT_EXISTS", R.string.pickup_error_user_exists);
        errorStrings.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
        errorStrings.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
        errorStrings.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
        errorStrings.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);
        errorStrings.put("VEHICLE_FAR_FROM_PARKINGLOT", R.string.pickup_error_deposit);
        errorStrings.put("ENGINE_ON", R.string.pickup_error_engine_on);
        errorStrings.put("VEHICLE_NOT_RENTED", R.string.pickup_error_not_rented);
        errorStrings.put("RENTAL_NOT_EXISTS", R.string.pickup_error_rental_not_exists);
        errorStrings.put("OTHER_RENTAL_OPEN", R.string.pickup_error_other_rental_open);
        errorStrings.put("VEHICLE_NOT_EXISTS", R.string.pickup_error_notexist);
        errorStrings.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
        errorStrings.put("BOOKING_TOO_LONG", R.string.pickup_error_booking_to_long);

        // Maps an outcome to a pair of screen name and tracking label; only OK, TARGA_ERRATA and
        // KO have entries.
        final Map<String, Pair<String, String>> screenTrackingLabels = new HashMap<String, Pair<String, String>>();
        screenTrackingLabels.put("OK", new Pair<String, String>("dropOffPlate", "Ok"));
        screenTrackingLabels.put("TARGA_ERRATA", new Pair<String, String>("dropOffPlate", "NoPickup"));
        screenTrackingLabels.put("KO", new Pair<String, String>("dropOffPlate", "Ko"));

        // Passes the action name, alert layout, title and plate-mismatch message together with
        // both tables; PlateRetryListener is handed over as the click listener for the alert.
        final PendingIntent retryIntent = createPendingIntent("DROPOFF_CONFIRMED",
                R.layout.alert_call_assistance, R.string.alert_error_title,
                R.string.pickup_error_message_targa, errorStrings, screenTrackingLabels, null,
                new PlateRetryListener(this));

        final AuthenticatedRequestTask fetcher;

        // valueOf throws IllegalArgumentException if the stored pickup type is not an enum
        // constant name. A type other than the two handled cases leaves fetcher null, and no
        // request is sent.
        switch (RentalAppState.ServiceType.valueOf(rentalController.getPickupServiceType())) {
            case BOOKING_CAR:
                // In booking mode the pickup rental id becomes the recovery id, and the rental id
                // is replaced by the booking id before the task is built. The plate is
                // upper-cased, so "ab123cd" is sent as "AB123CD". Latitude, longitude and accuracy
                // default to 0 when the intent lacks them.
                rentalController.setRecoveryRentalId(rentalController.getPickupRentalId());
                rentalController.setRentalId(rentalController.getBookingId());
                fetcher = new ConfermaDropoffTargaTask(plateNumber.toUpperCase(), segnalazione, retryIntent, this,
                        getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0), getIntent().getDoubleExtra("accuracy", 0),
                        rentalController.getPickupRentalId(), rentalController.getBookingId(), appView);
                break;
            case ONDEMAND_CAR:
                // handleResult and FeedbackReceiver read the recovery id for the feedback screen.
                rentalController.setRecoveryRentalId(rentalController.getPickupRentalId());
                // In on-demand mode the plate is sent exactly as typed, and no booking id is
                // included.
                fetcher = new ConfermaDropoffTargaTask(plateNumber, segnalazione, retryIntent, this,
                        getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0), getIntent().getDoubleExtra("accuracy", 0),
                        rentalController.getPickupRentalId(), appView);
                break;
            default:
                fetcher = null;
        }

        if (fetcher != null) {
            fetcher.doExecute();
        }
    }

    /**
     * Opens the motivation screen with an empty bundle and finishes this one, so Back does not
     * return to plate entry.
     */
    final void openMotivazione() {
        DebugLog.debug("CarSharing", "Dropoff - Motivazione");
        final Intent motivazione = new Intent(DropoffTargaActivity.this, DropoffMotivazioneActivity.class);
        final Bundle bundle = new Bundle();
        motivazione.putExtras(bundle);
        startActivity(motivazione);
        finish();
    }

    @Override
    public void submitPlate() {
        confirmDropoff();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rentalController = RentalAppState.getInstance(this);
        if (getIntent() != null) {
            appView = (RentalAppState.ServiceType) getIntent().getSerializableExtra("TARGA_ACTIVITY_APP_VIEW");
            switch (appView) {
                case BOOKING_CAR: {
                    segnalazione = (Segnalazione) getIntent().getSerializableExtra("SEGNALAZIONE");
                }
                break;
            }
        }
        rentalController.fetchErrorCodesDictionary();
    }

    /**
     * In booking mode with vehicle issues enabled, this sends a DROPOFF confirmation with the
     * recovery id and the rental id (the booking id set in confirmDropoff), and its outcome goes
     * to ErrorReceiver. In on-demand mode with feedback enabled, it opens the survey directly. In
     * either mode, if the flag is off, it falls back to showStartupError.
     */
    @Override
    protected void handleResult(Intent data) {
        switch (appView) {
            case BOOKING_CAR:
                if (rentalController.getContextApp().getVehicleIssuesAtDropoff()) {
                    final AuthorityResponseReceiver errorReceiver = new ErrorReceiver();
                    new ConfermaPickupDropoffTask(segnalazione, errorReceiver.getPendingIntent(this),
                            this, rentalController.getRecoveryRentalId(),
                            "DROPOFF", rentalController.getRentalId(), appView).doExecute();
                } else {
                    showStartupError(this);
                }
                break;
            case ONDEMAND_CAR:
                if (rentalController.getContextApp().getRentalFeedback()) {
                    final Bundle feedbackData = new Bundle();
                    feedbackData.putLong("idNoleggioRec", rentalController.getRecoveryRentalId());
                    feedbackData.putSerializable("riepilogo", TripSummary.of(rentalController.getRentalDetail()));
                    // The bundle is filled before clearSelection runs, so the survey receives the
                    // recovery id and summary as they were before the selection was cleared.
                    rentalController.clearSelection();
                    final Intent newSurvey = new Intent(this, FeedbackNoleggioActivity.class);
                    newSurvey.putExtras(feedbackData);
                    startActivity(newSurvey);
                    finish();
                } else {
                    showStartupError(this);
                }
                break;
        }
    }

    /**
     * Asks the service for the current rental state. FeedbackReceiver carries the startup-error
     * title and message and a FinishClickListener for its dialog.
     */
    private void showStartupError(final Context context) {
        final AuthorityResponseReceiver errorReceiver = new FeedbackReceiver(R.string.alert_error_title,
                R.string.splash_dialog_startup_error, new FinishClickListener(this));
        RentalService.getInstance(this).fetchRentalState(errorReceiver.getPendingIntent(context));
    }

    @Override
    protected String getScreenName() {
        return "dropOffPlate";
    }

    /**
     * Receives the outcome of the booking-mode confirmation. A response leads to the same state
     * refresh and survey path as showStartupError, and the receiver unregisters itself on both the
     * response and the error path.
     */
    private class ErrorReceiver extends SimpleDialogReceiver {

        @Override
        public void handleResponse(Context context, Intent response) {
            showStartupError(context);
            unregister(context);
        }

        @Override
        public void showErrorDialog(Context context, Intent response) {
            unregister(context);
            super.showErrorDialog(context, response);
        }

    }

    private class FeedbackReceiver extends SimpleDialogReceiver {

        public FeedbackReceiver(int errTitle, int errMessage,
                                View.OnClickListener closeDialogListener) {
            super(errTitle, errMessage, closeDialogListener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleResponse(Context context, Intent data) {
            // Captures the recovery id and trip summary before clearSelection. It then applies the
            // server's state map and clears the stored report before starting the survey.
            final Bundle feedbackData = new Bundle();
            feedbackData.putLong("idNoleggioRec", rentalController.getRecoveryRentalId());
            feedbackData.putSerializable("riepilogo", TripSummary.of(rentalController.getRentalDetail()));
            rentalController.clearSelection();

            final Intent newSurvey = new Intent(DropoffTargaActivity.this, FeedbackNoleggioActivity.class);
            // The "data" extra is cast to a map of state values without a check, which is why
            // unchecked warnings are suppressed.
            Map<String, Object> extrasData = (Map<String, Object>) data.getSerializableExtra("data");
            rentalController.updateState(extrasData);
            SegnalazioneForms.clearSegnalazione(DropoffTargaActivity.this.getApplicationContext());

            newSurvey.putExtras(feedbackData);
            DropoffTargaActivity.this.startActivity(newSurvey);
            // Unregisters through the activity before finishing, so the receiver does not stay
            // registered after the screen closes.
            unregister(DropoffTargaActivity.this);
            DropoffTargaActivity.this.finish();
        }
    }
}
