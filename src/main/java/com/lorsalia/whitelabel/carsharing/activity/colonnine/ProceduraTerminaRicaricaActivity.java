/*
 * Confirms and stops a running charge. onCreate takes the transaction id from the session's auth
 * token and creates ChargeStopReceiver. Confirming with a non-empty id shows a loading dialog and
 * runs StopChargingTransactionTask, whose result comes back to the receiver through a
 * PendingIntent. On success, the session is marked as vehicle selected with no login required, and
 * this screen closes. RicaricaSessionActivity then opens with TERMINATA if the launching intent
 * had NOLEGGIO. Errors, including a missing id, are shown in an alert.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.colonnine.StopChargingTransactionTask;

public class ProceduraTerminaRicaricaActivity extends BaseCarsharingActivity {

    /**
     * Copied once from the session's auth token in onCreate, so a token that changes later is not
     * seen here.
     */
    private String transactionId;
    private ChargeStopReceiver chargeStopReceiver;
    /**
     * Created anew for each stop request in confermaProceduraTerminaRicarica.
     */
    private LoadingDialog loadingDialog;

    final void onCallAssistanceClick(View view) {
        CallPhonePermissions.requestCallPhonePermission(this, ProceduraTerminaRicaricaActivity.this);
    }

    /**
     * Opens the charge session screen with TERMINATA set, using the application context.
     */
    private void startSessionActivity() {
        Intent intent = new Intent(getApplicationContext(), RicaricaSessionActivity.class);
        intent.putExtra("TERMINATA", true);
        startActivity(intent);
    }

    public void annullaProceduraTerminaRicarica(View view) {
        ProceduraTerminaRicaricaActivity.this.finish();
    }

    public void confermaProceduraTerminaRicarica(View view) {
        if ( !TextUtils.isEmpty(this.transactionId) ) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.showLoading();

            // Any earlier registration of the shared receiver is dropped before a new
            // PendingIntent is made, so one receiver object serves repeated taps.
            if ( this.chargeStopReceiver.isRegistered() ) {
                this.chargeStopReceiver.unregister(this);
            }

            // The error codes are attached before the PendingIntent is built, so they are set for
            // the reply.
            if (this.carsharingSession.getErrorCodesDictionary() != null) {
                this.chargeStopReceiver.setErrorCodes(this.carsharingSession.getErrorCodesDictionary());
            }
            PendingIntent pendingIntent = this.chargeStopReceiver.getPendingIntent(this);

            StopChargingTransactionTask chargeTask = new StopChargingTransactionTask(pendingIntent, this, transactionId);
            chargeTask.doExecute();
        }
        else {
            // A null or empty id never reaches the task; the stop error string is shown instead.
            showError(getResources().getString(R.string.errore_termina_ricarica_pre_pickup));
        }
    }

    private class ChargeStopReceiver extends AuthorityResponseReceiver {
        @Override
        public void handleResponse(Context context, Intent intent) {
            String msg = intent.getExtras().getString("message");
            Log.d("MYDEBUG", "Stop ricarica OK, messaggio: " + msg);
            // Screens that check the vehicle-selected flag in onResume, such as
            // ProceduraAvvioRicaricaActivity, close themselves when they are shown again.
            ProceduraTerminaRicaricaActivity.this.carsharingSession.setLoginRequired(false);
            ProceduraTerminaRicaricaActivity.this.loadingDialog.dismiss();
            ProceduraTerminaRicaricaActivity.this.carsharingSession.setVehicleSelected(true);
            // finish only schedules the close, so getIntent below still works and the next screen
            // can be started after it.
            ProceduraTerminaRicaricaActivity.this.finish();

            if ( getIntent() != null && getIntent().getExtras() != null) {
                // Only the presence of NOLEGGIO matters, not its value.
                if ( getIntent().getExtras().containsKey("NOLEGGIO") ) {
                    startSessionActivity();
                }
            }

        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            String msg = intent.getExtras().getString("message");
            Log.d("MYDEBUG", "Stop ricarica fallito, errore: " + msg);
            ProceduraTerminaRicaricaActivity.this.loadingDialog.dismiss();
            // The message is translated for display; the raw text is only logged.
            showError(translate(intent.getExtras().getString("message")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procedura_termina_ricarica);

        SpanHelper.highlightText((TextView) findViewById(R.id.procedura_avvio_ricarica_call_assistance),
                getResources().getString(R.string.label_for_call),
                getResources().getColor(R.color.green_text),
                new ProceduraTerminaAssistanceListener(this));

        // The session's auth token serves as the transaction id. If it is empty, confirming shows
        // an error instead of stopping anything.
        this.transactionId = this.carsharingSession.getAuthToken();
        // One receiver exists per screen and is reused on every confirm.
        this.chargeStopReceiver = new ChargeStopReceiver();
    }

    private void showError(String errorMessage) {
        CustomAlertDialog alert = new CustomAlertDialog(ProceduraTerminaRicaricaActivity.this);
        String message = errorMessage;
        // For example, "ERROR CODE 5" is shown as "<stop error text> (ERROR CODE 5)". Any other
        // text is shown as it is.
        if (errorMessage.contains("ERROR CODE")) {
            String startingError = getResources().getString(R.string.errore_termina_ricarica_pre_pickup);
            message = startingError + " (" + errorMessage + ")";
        }

        alert.setTitle(this.getResources().getString(R.string.alert_error_title));
        alert.setMessage(message);
        alert.setIconResources(R.drawable.close_color, -1, -1);
        alert.setWideButtons(true);
        alert.setPositiveButton(R.string.button_close, new ProceduraTerminaDismissListener(this, alert));
        alert.show();
        // The loading dialog does not exist yet when no transaction was available
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected String getScreenName() {
        return "termina ricarica";
    }
}
