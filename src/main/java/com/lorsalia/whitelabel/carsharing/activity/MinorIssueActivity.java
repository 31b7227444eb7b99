/*
 * Form for reporting a minor issue on the current pickup rental: a comment, car-body problems from
 * ProblemiCarrozzeriaFragment, and two tappable rows (drink and fine). Each row's toggle listener
 * gets this activity and the shared checked/unchecked drawables. On send, collectFormData copies
 * the form into the MinorIssue made in onCreate, and isValid gates sendIssue. sendIssue submits
 * through MinorIssueService with a PendingIntent from IssueResultReceiver. Success finishes the
 * screen with a toast; failure shows the receiver's two-button dialog.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.MinorIssueService;
import com.lorsalia.whitelabel.carsharing.service.TwoButtonDialogReceiver;
import com.lorsalia.whitelabel.carsharing.fragments.ProblemiCarrozzeriaFragment;
import com.lorsalia.whitelabel.carsharing.model.MinorIssue;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class MinorIssueActivity extends BaseCarsharingActivity {

    /**
     * Created once in onCreate with the pickup rental id; collectFormData overwrites its comment
     * and body issues on every send, so a retry submits the form's current values.
     */
    MinorIssue issue;

    /**
     * Both flags start as false rather than null.
     */
    Boolean fineChecked = false;
    Boolean drinkChecked = false;

    private RentalAppState rentalAppState;
    private MinorIssueService issueSender;
    private LoadingDialog loadingDialog;

    /**
     * Sends the MinorIssue data to the web service.
     *
     */
    final void sendIssue() {
        // No positive listener is given; the negative button gets a MinorIssueConfirmListener
        // bound to this activity.
        AuthorityResponseReceiver qr = new IssueResultReceiver(R.string.alert_error_title,
                R.string.alert_error_text, null, new MinorIssueConfirmListener(this));
        // The receiver is linked to the loading dialog taken from getScreenTracker in onCreate.
        qr.setListener(loadingDialog);
        PendingIntent loginResult = qr.getPendingIntent(this);
        issueSender.submitMinorIssue(issue, loginResult);
    }

    /**
     * Collects information to send filled in the form
     * and inserts them in a MinorIssue object
     */
    private void collectFormData() {
        EditText cmtField = (EditText) findViewById(R.id.minor_issue_comments);
        // Trimming turns a whitespace-only comment into an empty string before isValid judges the
        // issue.
        String cmtData = cmtField.getText().toString().trim();
        issue.setComment(cmtData);
        
        ProblemiCarrozzeriaFragment chk = (ProblemiCarrozzeriaFragment) getSupportFragmentManager().findFragmentById(R.id.minor_issue_problemiCarrozzeria);

        // Without the fragment, the car-body issues keep whatever the issue already held.
        if (chk != null) {
            issue.setCarBodyIssues(chk.collectProblems());
        }
    }

    public void onCancelButtonClick(View view) {
        //Do Analytics event logging
        AnalyticsUtil.getInstance().trackEvent("R1", "cancel");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minor_issue);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        rentalAppState = RentalAppState.getInstance(this.getApplicationContext());

        issue = new MinorIssue(rentalAppState.getPickupRentalId());

        issueSender = MinorIssueService.getInstance(MinorIssueActivity.this);

        LinearLayout chkDrinkLayout = (LinearLayout) findViewById(R.id.checkBoxDrinkLayout);
        chkDrinkLayout.setEnabled(true);
        chkDrinkLayout.setClickable(true);


        Resources res = MinorIssueActivity.this.getResources();
        // One pair of drawable instances is shared by both toggle listeners.
        Drawable checked = res.getDrawable(R.drawable.expodrive_btn_check_on_holo_light);
        Drawable unchecked = res.getDrawable(R.drawable.expodrive_btn_check_off_holo_light);

        chkDrinkLayout.setOnClickListener(new MinorIssueDrinkToggleListener(this, checked, unchecked));


        LinearLayout chkFineLayout = (LinearLayout) findViewById(R.id.checkBoxFineLayout);
        chkFineLayout.setEnabled(true);
        chkFineLayout.setClickable(true);
        chkFineLayout.setOnClickListener(new MinorIssueFineToggleListener(this, checked, unchecked));

        // Assigned last in onCreate; sendIssue needs it, and sends only happen after the screen is
        // created.
        loadingDialog = getScreenTracker();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void onSendButtonClick(View view) {
        //Do Analytics event logging
        AnalyticsUtil.getInstance().trackEvent("R1", "send", AnalyticsUtil.getAuthStatus(rentalAppState));

        collectFormData();
        // An invalid issue shows a long toast and sends nothing.
        if (issue.isValid()) {
            sendIssue();
        } else {
            Toast.makeText(this, getString(R.string.minor_issue_empty), Toast.LENGTH_LONG).show();

        }


    }

    private class IssueResultReceiver extends TwoButtonDialogReceiver {


        public IssueResultReceiver(int defaultTitle, int defaultBody, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
            super(defaultTitle, defaultBody, positiveListener, negativeListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The screen finishes first; the toast then uses the still-valid activity context to
            // confirm the send.
            MinorIssueActivity.this.finish();
            String favoriteUpdateSuccess = MinorIssueActivity.this.getString(R.string.minor_issue_sent);
            Toast.makeText(MinorIssueActivity.this, favoriteUpdateSuccess, Toast.LENGTH_LONG).show();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            DebugLog.debug("Minos Issue", "Fail");
            // Logs the failure and then shows the parent's two-button dialog.
            super.showErrorDialog(context, intent);

        }

        @Override
        protected boolean isDefaultEnabled() {
            // Returning false turns off the parent's default behaviour for this receiver.
            return false;
        }
    }

    @Override
    protected String getScreenName() {
        // Name the base activity uses for screen tracking.
        return "minorIssue";
    }
}
