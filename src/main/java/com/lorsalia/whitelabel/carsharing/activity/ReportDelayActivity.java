/*
 * Collects a delay report: a number of minutes, a reason from the array_delay_reason list and a
 * comment. submitReport returns only the minutes text under param_minutes with RESULT_OK and
 * closes the screen. The up arrow closes the screen without setting a result here.
 * SubmitDelayReceiver calls submitReport on success, after a toast, and sets RESULT_CANCELED after
 * the base error dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;

import java.util.Arrays;
import java.util.List;

public class ReportDelayActivity extends BaseCarsharingActivity {

    EditText delayMinutes;
    Spinner reasonSpinner;
    EditText commentField;

    private void cancelReport() {
        setResult(RESULT_CANCELED);
    }

    private void submitReport() {
        Intent returnIntent = new Intent();
        // Sent as the raw text, so an empty field gives an empty string rather than a number.
        returnIntent.putExtra("param_minutes", delayMinutes.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_delay);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        delayMinutes = (EditText) findViewById(R.id.ed_delay_minutes);
        reasonSpinner = (Spinner) findViewById(R.id.spnReason);
        List<String> delayReasons = Arrays.asList(getResources().getStringArray(R.array.array_delay_reason));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_custom_item, delayReasons);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(spinnerAdapter);
        // Removes the spinner's default background.
        reasonSpinner.setBackground(null);
        commentField = (EditText) findViewById(R.id.ed_delay_comment);

        Button submitButton = (Button) findViewById(R.id.btn_create_booking);
        submitButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.aggiungi_ritardo), null, null, null);
        // Sets a 10-pixel gap between the button's left drawable and its text.
        submitButton.setCompoundDrawablePadding(10);
        submitButton.setText(R.string.submit_delay_button);
        submitButton.setOnClickListener(new ReportDelayClickListener(this));
        reasonSpinner.setOnTouchListener(new ReportDelayHideKeyboardTouchListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items; up navigation is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Reply handler for a delay submission; its title, message and click listener go to
     * SimpleDialogReceiver.
     */
    class SubmitDelayReceiver extends SimpleDialogReceiver {

        public SubmitDelayReceiver(int title, int message, View.OnClickListener onClickEvent) {
            super(title, message, onClickEvent);
        }

        @Override
        public void handleResponse(final Context context, final Intent intent) {
            Toast.makeText(context, R.string.delay_subitted, Toast.LENGTH_SHORT).show();
            submitReport();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The base error dialog is shown and the result is cancelled.
            super.showErrorDialog(context, intent);
            cancelReport();
        }
    }
}
