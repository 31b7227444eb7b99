/*
 * Base screen for entering a plate number and sending it for confirmation: subclasses implement
 * submitPlate to issue the request and handleResult to act on a successful reply. The confirm
 * button reads the plate field into plateNumber and, when a value comes back, calls submitPlate
 * and hides the keyboard. createPendingIntent wraps a PlateConfirmReceiver in a PendingIntent for
 * a given action. That receiver routes a success to handleResult, records analytics for each
 * outcome and sets notPluggedIn on a NOT_PLUGGED_IN error before showing the error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;

import java.util.Map;

public abstract class PlateInputActivity extends BaseCarsharingActivity {
    protected String plateNumber;
    /**
     * Set to true by the receiver when an error reply carries the message NOT_PLUGGED_IN; this
     * class does not reset it.
     */
    public boolean notPluggedIn;

    protected abstract void handleResult(Intent result);

    public abstract void submitPlate();

    /**
     * Each optional map is applied only when non-null, so a null argument keeps the receiver's own
     * defaults; the session's error-code dictionary is added when the session has one.
     * screenTracker is attached as listener, so this should run after onCreate has assigned it.
     */
    protected PendingIntent createPendingIntent(String action, int drawable, int title, int errorTitle, Map<String, Integer> errorMap, Map<String, Pair<String, String>> messages, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        AuthorityResponseReceiver receiver = new PlateConfirmReceiver(drawable, title, errorTitle, okClickListener, cancelClickListener);
        if (errorMap != null) {
            receiver.setErrorCodeMap(errorMap);
        }

        if (this.carsharingSession.getErrorCodesDictionary() != null) {
            receiver.setErrorCodes(this.carsharingSession.getErrorCodesDictionary());
        }

        if (messages != null) {
            receiver.setMessages(messages);
        }

        receiver.setListener(this.screenTracker);
        return receiver.getPendingIntentFor(this, action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_input_targa);

        EditText txtTarga = (EditText) findViewById(R.id.plate_number);

        // AllCaps uppercases letters as they are typed; setFilters replaces any filters the layout
        // declared on the field.
        txtTarga.setFilters(new InputFilter[] {
                new InputFilter.AllCaps()
        });

        // Assigned here so createPendingIntent can attach the tracker to every receiver it builds.
        this.screenTracker = this.getScreenTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCancelButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("Q1", "cancel");
        this.finish();
    }

    public void onConfirmButtonClick(View v) {
        this.plateNumber = this.readPlateNumber();

        // Null means readPlateNumber rejected the text and put an error on the field, so nothing
        // is submitted and the keyboard stays open.
        if (this.plateNumber != null) {
            this.submitPlate();
            this.hideKeyboard();
        }
    }

    /**
     * Returns the field text and clears any error when isValidPlate accepts it; otherwise shows
     * targa_non_valida on the field and returns null.
     */
    private String readPlateNumber() {
        EditText txtTarga = (EditText) findViewById(R.id.plate_number);
        String plate = txtTarga.getText().toString();
        if (PlateInputActivity.this.isValidPlate(plate)) {
            txtTarga.setError(null);
            return plate;
        } else {
            txtTarga.setError(PlateInputActivity.this.getString(R.string.targa_non_valida));
            return null;
        }
    }

    /**
     * Declared as an inner class so its callbacks can reach the enclosing activity's handleResult
     * and notPluggedIn.
     */
    private class PlateConfirmReceiver extends ExtendedDialogReceiver {
        public PlateConfirmReceiver(int drawable, int title, int errorTitle, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
            super(drawable, title, errorTitle, okClickListener, cancelClickListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Success is tracked as "Q1"/"confirm" with value 1; the error path below uses value
            // 0.
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 1);
            PlateInputActivity.this.handleResult(intent);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 0);

            // Comparing from the constant side gives false instead of throwing when the message
            // extra is absent.
            if ("NOT_PLUGGED_IN".equals(intent.getExtras().getString("message"))) {
                PlateInputActivity.this.notPluggedIn = true;
            }

            // The flag is set before the base dialog is shown, so code run from that dialog
            // already sees it.
            super.showErrorDialog(context, intent);
        }

    }


    private boolean isValidPlate(String plate) {
        return true;
    }

    /**
     * Uses the focused view's window token; with no focused view the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
