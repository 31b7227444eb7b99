/*
 * Collects the user's cleanliness and damage report at pickup and confirms the pickup with the
 * server, then either moves on or retries depending on the reply. onCreate reads the service type
 * and the FROM_BT flag from the intent and wires the radio groups, notes and assistance link to
 * their listener classes. The next button runs validateAndSend: when SegnalazioneForms reports no
 * errors, the report is built, saved locally and passed to sendConferma. sendConferma picks a
 * rental id for the service type and hands a ConfermaPickupDropoffTask to ProxyRestDatabase. A
 * ProceedAlert reply continues to the drawer or to recharging, while retryPickup sends a
 * RetryPickupTask whose RetryAlert opens a wait screen.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.ProceduraTerminaRicaricaActivity;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.ConfermaPickupDropoffTask;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.task.RetryPickupTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;

import java.util.ArrayList;
import java.util.List;

public class PickupConfermaActivity extends BaseCarsharingActivity {

    boolean totalClean;
    boolean interiorClean;
    boolean exteriorClean;
    LoadingDialog alertHelper;
    private RentalAppState carManager;
    /**
     * Service type read from the intent. sendConferma switches on it, so it has to be present,
     * because switching on a null enum throws a NullPointerException.
     */
    private RentalAppState.ServiceType appView;
    /**
     * True only when the intent carries FROM_BT set to true. It lets sendConferma fall back to
     * another rental id when the stored one is -1.
     */
    private boolean fromBt = false;


    /**
     * The report is saved locally under the pickup rental id before sendConferma receives it.
     */
    private Segnalazione buildSegnalazione() {

        Segnalazione segnalazione = SegnalazioneForms.buildSegnalazione(this);
        SegnalazioneForms.saveSegnalazione(segnalazione, getApplicationContext(), carManager.getPickupRentalId());
        return segnalazione;

    }


    /**
     * Nothing is sent until validation returns an empty list. Only the first error is highlighted
     * on its field, and a dialog explains the problem.
     */
    private void validateAndSend() {
        List<ErrorDisplayable> errors = getPendingErrors();
        if (errors.isEmpty()) {
            Segnalazione segnalazione = buildSegnalazione();

            DebugLog.debug("CarSharing", "Conferma: " + segnalazione.toString());

            AnalyticsUtil.getInstance().trackEvent("P2", "confirm");

            sendConferma(segnalazione);
        } else {
            ErrorDisplayable d = errors.get(0);
            d.showError();

            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setTitle(getString(R.string.segnalazione_error_title));
            dialog.setMessage(getString(R.string.segnalazione_error_message));

            dialog.setWideButtons(true);
            dialog.setPositiveButton(R.string.button_close, new PickupConfermaDismissListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * The answer is how long (ms) the car takes to try again: the wait screen counts it down, then
     * asks whether the car opened. The data extra is unboxed to a long, so a missing value throws.
     */
    private class RetryAlert extends ExtendedDialogReceiver {

        public RetryAlert(int layoutResourceId, int titleResId, int messageResId, View.OnClickListener okListener, View.OnClickListener cancelListener) {
            super(layoutResourceId, titleResId, messageResId, okListener, cancelListener);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            long timeout = (long) intent.getSerializableExtra("data");
            alertHelper.dismiss();
            startActivity(new Intent(context, WaitActivity.class).putExtra("timeout", timeout)
                    .putExtra("forwardIntent", new Intent(context, PickupConfermaAperturaActivity.class)));
        }
    }

    /**
     * Success path: continues to the drawer or to recharging through continueAfterPickup.
     */
    private class ProceedAlert extends ExtendedDialogReceiver {

        public ProceedAlert(int layoutResourceId, int titleResId, int messageResId, View.OnClickListener okListener, View.OnClickListener cancelListener) {
            super(layoutResourceId, titleResId, messageResId, okListener, cancelListener);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            DebugLog.debug("CarSharing", "Passo la palla alla prossima activity");
            continueAfterPickup();
        }
    }

    /**
     * Sends a RetryPickupTask for the current pickup rental. Its reply goes to a RetryAlert, whose
     * dialog uses the retry layout and has no ok listener.
     */
    final void retryPickup() {


        RetryAlert logic = new RetryAlert(R.layout.alert_call_pickup_retry, R.string.alert_error_title, R.string.alert_message_problems_occurred, null, new PickupConfermaRetryPickupListener(this));
        logic.setListener(alertHelper);
        PendingIntent responseIntent = logic.getPendingIntent(PickupConfermaActivity.this);
        RetryPickupTask retryPickupTask = new RetryPickupTask(carManager.getPickupRentalId(), responseIntent, PickupConfermaActivity.this);
        retryPickupTask.doExecute();
    }

    private void goToDrawer() {

        final Intent i = new Intent(PickupConfermaActivity.this, DrawerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The rental state is marked PICKUP before the drawer starts.
        carManager.setRentalState(RentalAppState.RentalState.PICKUP);
        startActivity(i);
    }

    private void goToRecharge() {
        Intent i = new Intent(getApplicationContext(), ProceduraTerminaRicaricaActivity.class);
        i.putExtra("NOLEGGIO", true);
        startActivity(i);


    }

    private ArrayList<ErrorDisplayable> getPendingErrors() {
        return SegnalazioneForms.validateForm(this, true);


    }

    /**
     * When no login is required the flow ends in the drawer. Otherwise it opens the
     * recharge-ending screen with the NOLEGGIO extra set.
     */
    public void continueAfterPickup() {
        if (!carManager.isLoginRequired())
            goToDrawer();
        else
            goToRecharge();
    }

    /**
     * Back is blocked here with a toast, so this screen can only be left through the confirm,
     * retry or assistance paths.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, R.string.cannot_cancel, Toast.LENGTH_LONG).show();
    }

    public void onCallAssistanceClick(final View view) {
        AnalyticsUtil.getInstance().trackEvent("P2", "call");
        CallPhonePermissions.requestCallPhonePermission(PickupConfermaActivity.this, PickupConfermaActivity.this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Extras are read before super.onCreate runs. FROM_BT stays false when it is absent.
        if (getIntent() != null) {
            appView = (RentalAppState.ServiceType) getIntent().getSerializableExtra("PICKUP_CONFERMA_APP_VIEW");
            if (getIntent().hasExtra("FROM_BT")) {
                this.fromBt = getIntent().getBooleanExtra("FROM_BT", false);
            }
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pickup_conferma);


        carManager = RentalAppState.getInstance(getApplicationContext());
        final TextView retryPickupBtn = (TextView) findViewById(R.id.txt_btn_retry);


        RadioGroup mRadioGroupExterior = (RadioGroup) findViewById(R.id.car_exterior_clean);
        RadioGroup mRadioGroupInterior = (RadioGroup) findViewById(R.id.car_interior_clean);
        RadioGroup mRadioGroupTotal = (RadioGroup) findViewById(R.id.car_total_radio_group);
        alertHelper = getScreenTracker();
        // The form's clean listeners share a single error-clearing listener bound to this
        // activity.
        SegnalazioneForms.setCleanListeners(this, new PickupConfermaErrorClearListener(this));
        SpanHelper.highlightText((TextView) findViewById(R.id.segnalazione_label_notes), getResources().getString(R.string.label_for_call), getResources().getColor(R.color.main_color),
                new PickupConfermaAssistanceListener(this));
        TextView labelComments = (TextView) findViewById(R.id.segnalazione_label_comments);
        labelComments.setOnClickListener(new PickupConfermaNotesShowListener(this));
        labelComments.setPaintFlags(labelComments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        retryPickupBtn.setOnClickListener(new PickupConfermaConfirmListener(this));
        mRadioGroupExterior.setOnCheckedChangeListener(new PickupConfermaExteriorCleanListener(this));
        mRadioGroupInterior.setOnCheckedChangeListener(new PickupConfermaInteriorCleanListener(this));
        mRadioGroupTotal.setOnCheckedChangeListener(new PickupConfermaTotalCleanListener(this));

    }

    public void onNextButtonClick(final View view) {
        validateAndSend();
    }

    @Override
    protected String getScreenName() {
        return "pickupConferma";
    }


    void sendConferma(final Segnalazione segnalazione) {

        AuthorityResponseReceiver responseLogic = new ProceedAlert(R.layout.alert_call_pickup, R.string.alert_error_title, R.string.alert_error_text, null, new PickupConfermaReportListener(this, segnalazione));
        responseLogic.setListener(alertHelper);

        // If creating the PendingIntent fails, the error is only logged and the task is built with
        // a null response intent.
        PendingIntent responseIntent = null;
        try {
            responseIntent = responseLogic.getPendingIntent(PickupConfermaActivity.this);
        } catch (Exception e) {
            Log.i("ERRORE RECEIVER", e.getLocalizedMessage());
        }


        ConfermaPickupDropoffTask task = null;
        Long recoveryRentalId = -1L;

        // If the service type matches neither case, task stays null and nothing is sent.
        switch (appView) {
            case ONDEMAND_CAR:
                // Example: a stored id of -1 on a screen opened with FROM_BT set is replaced by
                // the id of the first rental in carManager's list.
                Long rid = carManager.getPickupRentalId();
                if (rid.longValue() == -1L && fromBt) {
                    Rental r = (Rental) carManager.getRentals().get(0);
                    rid = r.getRentalId();
                }
                task = new ConfermaPickupDropoffTask(segnalazione, responseIntent, PickupConfermaActivity.this, rid, "PICKUP", RentalAppState.ServiceType.ONDEMAND_CAR);
                break;
            case BOOKING_CAR:
                // For bookings the fallback is the recovery rental id. If that lookup throws an
                // index error, it is logged and rid2 stays -1.
                Long rid2 = carManager.getPickupRentalId();
                if (rid2.longValue() == -1L && fromBt) {
                    try {
                        rid2 = carManager.getRecoveryRentalId();
                    } catch (IndexOutOfBoundsException iobe) {
                        Log.e("Errore", iobe.getMessage() + "\n" + carManager.toString());
                    }

                }
                // The booking variant also passes the current booking id and the service type.
                task = new ConfermaPickupDropoffTask(segnalazione, responseIntent, PickupConfermaActivity.this,
                        rid2, "PICKUP", carManager.getBookingId(), appView);
                break;
        }

        if (task != null) {
            // saveOrExecute receives the task under the PICKUP_BT_VEHICLE_STATE key. With no
            // network available, the flow continues right away instead of waiting for
            // ProceedAlert.
            ProxyRestDatabase.saveOrExecute(task, PickupConfermaActivity.this, "PICKUP_BT_VEHICLE_STATE");
            if (!RentalAppState.isNetworkAvailable(PickupConfermaActivity.this))
                continueAfterPickup();
        }
    }
}
