/*
 * Lets the user type a charge-point code by hand. onCreate forces capital letters in the input
 * field, and the confirm button stores the text in barcode and hands it to the subclass's
 * matchBarcode. createPendingIntent builds a ConfirmMessageReceiver carrying the session's error
 * codes and the screen tracker. On success the receiver logs an analytics event and calls
 * onBarcodeConfirmed. On failure it logs a failure event and shows this activity's error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;

public abstract class AbstractInserisciBarcodeActivity extends BaseCarsharingActivity {

    /**
     * Set by onConfirmButtonClick before matchBarcode runs, and null when validation fails.
     */
    protected String barcode;

    /**
     * In caso di errore nell'avvio della ricarica
     * mostra una finestra di dialogo.
     */
    private void showErrorDialog(String message) {

        CustomAlertDialog dialog = new CustomAlertDialog(this);
        // Raw codes are wrapped in the generic service error text. For example, "ERROR CODE 12"
        // becomes the generic text followed by " (ERROR CODE 12)". Other messages are shown as
        // they are.
        if (message.contains("ERROR CODE")) {
            message = getResources().getString(R.string.errore_servizio_generico) + " (" + message + ")";
        }
        dialog.setTitle("ERRORE AVVIO RICARICA");
        dialog.setMessage(message);
        dialog.setIconResources(R.drawable.close_color, -1, -1);
        dialog.setWideButtons(true);
        dialog.setPositiveButton(R.string.button_close,
                new DialogDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Returns the field text and clears its error, or sets an error and returns null. Since
     * isValidBarcode accepts any input, an empty field comes back as an empty string, not null.
     */
    private String validateBarcode() {
        EditText barcodeEditText = (EditText) findViewById(R.id.barcode_presa);
        String code = barcodeEditText.getText().toString();
        if (isValidBarcode(code)) {
            barcodeEditText.setError(null);
            return code;
        } else {
            barcodeEditText.setError("Barcode non valido");
            return null;
        }
    }

    private boolean isValidBarcode(String barcode) {
        // Nessuna validazione: ogni codice e' accettato
        return true;
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected PendingIntent createPendingIntent() {
        AuthorityResponseReceiver authorityResponseReceiver = new ConfirmMessageReceiver();
        // Error codes are passed on only when the session has a dictionary, and the receiver keeps
        // its own otherwise.
        if (carsharingSession.getErrorCodesDictionary() != null) {
            authorityResponseReceiver.setErrorCodes(carsharingSession.getErrorCodesDictionary());
        }
        authorityResponseReceiver.setListener(screenTracker);
        return authorityResponseReceiver.getPendingIntent(this);
    }

    public void onCancelButtonClick(View view) {
        AnalyticsUtil.getInstance().trackEvent("Q1", "cancel");

        finish();
    }

    /**
     * matchBarcode runs before the keyboard is hidden. When validation returns null, neither runs.
     */
    public void onConfirmButtonClick(View v) {
        barcode = validateBarcode();
        if (barcode != null) {
            matchBarcode();
            hideKeyboard();

        }
    }

    protected abstract void onBarcodeConfirmed(Intent intent);

    public abstract void matchBarcode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_abstract_inserisci_barcode_colonnine);

        EditText barcodeEditText = (EditText) findViewById(R.id.barcode_presa);
        InputFilter[] filterArray = new InputFilter[1];
        // AllCaps converts typed letters to upper case as they are entered, so the code read at
        // confirm time is already upper case.
        filterArray[0] = new InputFilter.AllCaps();
        barcodeEditText.setFilters(filterArray);
        screenTracker = getScreenTracker();
    }

    private class ConfirmMessageReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Event value 1 marks a confirmed code, and the error path below sends 0.
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 1);
            onBarcodeConfirmed(intent);
        }

        /*
     * Visualizzazione di una finestra di dialogo in caso
     * di errore nell'avvio della ricarica.
     * */
        @Override
        public void showErrorDialog(Context context, Intent intent) {
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 0);
            super.showErrorDialog(context, intent);
            String message = translate(intent.getExtras().getString("message"));
            // The qualified call is needed: the inner class declares its own showErrorDialog,
            // which hides the outer method's name, so an unqualified call would not reach the
            // String version.
            AbstractInserisciBarcodeActivity.this.showErrorDialog(message);
        }


    }


}
