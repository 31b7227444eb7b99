/*
 * Login screen for email and password. A submit from the button or the keyboard action reaches
 * attemptLogin, which validates both fields and shows only the first error. When validation
 * passes, startLogin checks the network, clears saved rental keys, shows the loading dialog and
 * calls AuthService.login with a PendingIntent from a LoginResultReceiver. On success the receiver
 * sends the optional responseIntent from the launch intent, or else finishes with RESULT_OK, and
 * then fetches the error-code dictionary. On failure it chooses an error dialog from the "message"
 * extra. The login WebView starts hidden, and back returns from it to the form.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthService;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;
import com.lorsalia.whitelabel.carsharing.validation.TextViewErrorDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends android.support.v4.app.FragmentActivity {

    // UI references.
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    /**
     * Optional PendingIntent from the launch intent; when present it is sent on success instead of
     * setting a result.
     */
    private PendingIntent responseIntent;
    /**
     * Created lazily by startLogin before any login starts, then shown there and dismissed by
     * notifySessionLost.
     */
    private LoadingDialog loadingDialog;
    private AuthService authService;
    private String password;
    /**
     * Hidden in onCreate; while visible, back hides it and shows loginForm again.
     */
    WebView loginWebView;
    View loginForm;

    /**
     * Handler for uncaught exceptions on this screen.
     */
    public Thread.UncaughtExceptionHandler exceptionHandler = new LoginExceptionHandler(this);

    /**
     * Clears old error markers first, so only errors from the current validation stay visible.
     */
    private void clearErrors() {
        emailField.setError(null);
        passwordField.setError(null);
    }

    /**
     * Returns RESULT_OK with an empty intent to whichever activity started this one for a result.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Only the first error is shown, and email is checked before password; with both fields empty,
     * only the email "required" error appears.
     */
    public void attemptLogin() {
        String email = emailField.getText().toString();
        password     = passwordField.getText().toString();
        clearErrors();

        List<ErrorDisplayable> errors = validateInputs();
        if (errors.isEmpty()) {
            RentalAppState.getInstance(this).setDeviceName(password);
            startLogin(email, password);
        } else {
            errors.get(0).showError();
        }
    }

    /**
     * Validate control inputs.
     *
     */
    public List<ErrorDisplayable> validateInputs() {
        // Each field adds at most one error: "required" when empty, otherwise a format error, so
        // the list holds zero to two entries.
        List<ErrorDisplayable> errors = new ArrayList<ErrorDisplayable>();

        String email    = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (TextUtils.isEmpty(email)) {
            errors.add(new TextViewErrorDisplay(emailField, getString(R.string.login_error_field_required)));
        } else if (!isValidEmail(email)) {
            errors.add(new TextViewErrorDisplay(emailField, getString(R.string.login_error_invalid_email)));
        }

        if (TextUtils.isEmpty(password)) {
            errors.add(new TextViewErrorDisplay(passwordField, getString(R.string.login_error_field_required)));
        } else if (!isValidPassword(password)) {
            errors.add(new TextViewErrorDisplay(passwordField, getString(R.string.login_error_invalid_password)));
        }

        return errors;
    }

    @Override
    public void onBackPressed() {
        // Back inside the WebView returns to the login form; otherwise it closes the screen.
        if(loginWebView.getVisibility() == View.VISIBLE)
        {
            loginForm.setVisibility(View.VISIBLE);
            loginWebView.setVisibility(View.GONE);
        }
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        //FORCE portrait displaying
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent launch = getIntent();
        if (launch.hasExtra("responseIntent")) {
            // Stored only if the caller supplied it; otherwise it stays null and success falls
            // back to finishWithResult.
            responseIntent = launch.getParcelableExtra("responseIntent");
        }

        // Set settings
        loginWebView = (WebView) findViewById(R.id.main_wv_login);
        loginWebView.setVisibility(View.GONE);

        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.getSettings().setLoadWithOverviewMode(true);
        loginWebView.getSettings().setUseWideViewPort(true);

        // Set up the login form.
        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password_login_activity);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new LoginButtonClickListener(this));

        loginForm = findViewById(R.id.login_form);

        TextView registrationText = (TextView) findViewById(R.id.register_login);
        registrationText.setOnClickListener(new LoginRegistrationClickListener(this));
        // ORing keeps the existing paint flags and adds only the underline.
        registrationText.setPaintFlags(registrationText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void onForgotPasswordClick(View view) {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
        // The login screen finishes after starting the reset screen, so it is not left underneath
        // it.
        finish();
        //Do Analytics event logging
        AnalyticsUtil.getInstance().trackEvent("L2", "L4");
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Do Analytics Screen logging
        AnalyticsUtil.getInstance().trackScreenView("L2");
    }

    /**
     * Receives the AuthService result through the PendingIntent built in startLogin, and splits it
     * into a success path and an error path.
     */
    private class LoginResultReceiver extends AuthorityResponseReceiver {


        @Override
        public void handleResponse(Context context, Intent intent) {
            //Do Analytics Screen logging
            AnalyticsUtil.getInstance().trackEvent("L2", "L2", 1);

            RentalAppState appState = RentalAppState.getInstance(LoginActivity.this);
            appState.setPendingId(password);
            if (responseIntent != null) {
                try {
                    // If the caller's PendingIntent was cancelled, the catch logs it and falls
                    // back to finishing with RESULT_OK.
                    responseIntent.send();
                    finish();
                } catch (PendingIntent.CanceledException e) {
                    DebugLog.error("***", e.getMessage());
                    finishWithResult();
                }
            } else {
                finishWithResult();
            }

            // In this way, we can trigger the ErrorCode dictionary fetch just after a successful login/registration
            RentalAppState rentalAppState = RentalAppState.getInstance(LoginActivity.this.getApplicationContext());
            // finish() does not stop this method, so the dictionary fetch still runs after the
            // screen is asked to close.
            rentalAppState.fetchErrorCodesDictionary();
        }


        //Login ERROR
        @Override
        public void showErrorDialog(Context context, Intent intent) {
            //Do Analytics Screen logging
            AnalyticsUtil.getInstance().trackEvent("L2", "L2", 0);
            RentalAppState.getInstance(LoginActivity.this).setDeviceName(null);
            // the dialog's reset button starts a screen: it needs the activity, which a phone hands the receiver
            context = LoginActivity.this;

            Dialog dialog;
            // Checks run in order: exact "Bad credentials" marks the password field; a message
            // containing "activated" shows the auth error; "LOGIN_EXPIRED" or "Missing grant type"
            // shows the session-expired dialog; any other non-empty message shows the generic
            // startup error; no extras or message shows the network error.
            if (isBadCredentials(intent)) {
                passwordField.setError(getString(R.string.login_error_incorrect_password));
                dialog = DialogFactory.createErrorDialog(context, R.string.alert_error_title, R.string.splash_dialog_startup_error, null);
            }
            else if((intent.getExtras() != null) && (intent.getExtras().get("message")!=null) && intent.getExtras().get("message").toString().contains("activated"))
                dialog = DialogFactory.createErrorDialog(context, R.string.alert_error_title, R.string.login_error_auth , null);
            else if (intent.getExtras() != null && intent.hasExtra("message") && intent.getStringExtra("message").equals("LOGIN_EXPIRED")) {
                dialog = DialogFactory.createErrorDialog(context, R.string.sessione_scaduta_title, R.string.sessione_scaduta_msg, null);
            }
            else if(intent.getExtras() != null && intent.hasExtra("message") && intent.getStringExtra("message").equals("Missing grant type"))
                dialog = DialogFactory.createErrorDialog(context, R.string.sessione_scaduta_title, R.string.sessione_scaduta_msg, null);
            else if((intent.getExtras() != null) && (intent.getExtras().get("message") != null) && (intent.getExtras().get("message").toString().length() > 0))
                dialog = DialogFactory.createErrorDialog(context, R.string.alert_error_title, R.string.splash_dialog_startup_error, null);

            else {
                dialog = DialogFactory.createErrorDialog(context, R.string.alert_error_title, R.string.splash_dialog_startup_error_network, null);
            }
            dialog.show();
        }

        @Override
        public void notifySessionLost() {
            // Only hides the loading dialog, which startLogin created before this receiver
            // existed.
            loadingDialog.dismiss();
        }

        /**
         * Search for the "Bad credentials" string in the intent
         * to determine whether the user gave us the wrong password
         */
        private  boolean isBadCredentials(Intent intent) {
            // equals against the literal needs an exact match, so "Bad credentials!" or a
            // non-String extra returns false.
            return intent.getExtras() != null && intent.getExtras().get("message") != null && "Bad credentials".equals(intent.getExtras().get("message"));
        }
    }

    private void startLogin(final String username, String password) {
        // Without a network, it returns before touching preferences or showing the loading dialog.
        if (!RentalAppState.isNetworkAvailable(LoginActivity.this)) {
            DialogFactory.createErrorDialog(LoginActivity.this, R.string.alert_error_title,
                    R.string.alert_connettivita_assente, null).show();
            return;
        }

        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(LoginActivity.this);
        }

        RentalAppState state = RentalAppState.getInstance(this);

        // Before each attempt, the app is set to ask about saving credentials and to not remember
        // them yet.
        state.setAskToSaveCredentials(true);
        state.setRememberCredentials(false);


        String preferences = getString(R.string.stato_applicazione_file_key);
        SharedPreferences savedStatus = this.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedStatus.edit();
        // Removes the saved rental, rental-state, booking and recovery ids before logging in.
        editor.remove("idRental");
        editor.remove("statoNoleggio");
        editor.remove("idBooking");
        editor.remove("idNoleggioRecovery");
        loadingDialog.showLoading();
        // The typed email is saved as "savedMail"; apply writes it asynchronously.
        editor.putString("savedMail", username);
        editor.apply();
        state.setRefreshRequired(true);

        AuthorityResponseReceiver receiver = new LoginResultReceiver();
        // AuthService reports the outcome by sending this PendingIntent, which routes it to the
        // receiver's handleResponse or showErrorDialog.
        PendingIntent loginResult = receiver.getPendingIntent(this);
        authService = AuthService.getInstance(LoginActivity.this);
        authService.login(username, password, loginResult);

    }

    /**
     * Checks the email's format.
     *
     * @param email A {@link java.lang.String} containing the email
     * @return Returns true if the email is valid. False otherwise
     */
    private boolean isValidEmail(String email) {
        // The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks the password's format.
     *
     * @param password A {@link java.lang.String} containing the password
     * @return Returns true if the password is valid. False otherwise
     */
    private boolean isValidPassword(String password) {
        // Only length is checked: "abcd1234" passes and "abc1234" (7 characters) fails.
        return password.length() >= 8;
    }

}
