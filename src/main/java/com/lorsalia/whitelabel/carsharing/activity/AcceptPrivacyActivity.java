/*
 * Shows the company's privacy document and waits for the user to accept or refuse it. Accepting
 * starts AcceptPrivacyTask with the pending intent of an AcceptReceiver. On success the receiver
 * stores the acceptance in RentalAppState, sets RESULT_OK and finishes; on failure it shows an
 * error dialog. Refusing, and also pressing back, logs out, clears the task, opens the splash and
 * finishes with RESULT_CANCELED.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.AcceptPrivacyTask;

/**
 * Shown in the login flow while the platform settings say the privacy terms are not accepted: the
 * company's privacy document, "accept" (PUT settings {privacyAccepted}) returns RESULT_OK, "refuse"
 * logs out and goes back to the splash.
 */
public class AcceptPrivacyActivity extends BaseCarsharingActivity {

    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs first,
        // even before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_privacy);

        WebView webView = (WebView) findViewById(R.id.accept_privacy_web_view);
        webView.setWebViewClient(new AcceptPrivacyWebViewClient(this));
        // The company's privacy document (company settings privacyDocumentPath).
        String url = carsharingSession.getContextApp() != null ? carsharingSession.getContextApp().getPrivacyDocumentPath() : null;
        // No context app, or no document path in it, falls back to the base registration web URL
        // followed by "privacy".
        if (url == null) {
            url = getString(R.string.url_registration_webview_base) + "privacy";
        }
        webView.loadUrl(url);

        findViewById(R.id.accept_privacy_accept).setOnClickListener(new AcceptPrivacyAcceptClickListener(this));
        findViewById(R.id.accept_privacy_refuse).setOnClickListener(new AcceptPrivacyRefuseClickListener(this));
    }

    final void acceptPrivacy() {
        // The task is given the receiver's pending intent; the outcome arrives in the receiver's
        // handleResponse or showErrorDialog below.
        SimpleDialogReceiver receiver = new AcceptReceiver();
        receiver.setListener(getScreenTracker());
        PendingIntent pendingIntent = receiver.getPendingIntent(this);
        new AcceptPrivacyTask(pendingIntent, this).doExecute();
    }

    /**
     * Terms refused: the session ends and the app starts again from the splash.
     */
    final void restartToSplash() {
        // Logs out first so the splash starts with no session; CLEAR_TASK together with NEW_TASK
        // removes the current back stack, so back from the splash cannot come here again.
        AuthService.getInstance(this).logout();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Lets a caller that started this screen for a result tell refusal apart from the
        // RESULT_OK of acceptance.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a refusal, so there is no way to leave the screen without accepting or
        // being logged out.
        restartToSplash();
    }

    @Override
    protected String getScreenName() {
        return "privacy";
    }

    private class AcceptReceiver extends SimpleDialogReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The flag is stored before finishing, so the flow that resumes already sees the terms
            // as accepted.
            RentalAppState.getInstance(context).setPrivacyAccepted(true);
            AcceptPrivacyActivity.this.setResult(RESULT_OK);
            finish();
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // showErrorDialog does not finish the activity itself; what Close does afterwards is
            // left to AcceptPrivacyDismissListener.
            CustomAlertDialog dialog = new CustomAlertDialog(AcceptPrivacyActivity.this);
            dialog.setTitle(R.string.accept_privacy_failure_title);
            dialog.setMessageResource(R.string.accept_privacy_failure_text);
            dialog.setPositiveButton(R.string.button_close, new AcceptPrivacyDismissListener(AcceptPrivacyActivity.this, dialog));
            dialog.show();
        }
    }
}
