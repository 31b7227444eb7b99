/*
 * Runs a multi-step sign-up, putting one fragment into stateRegistrationFragment_ll according to
 * registrationStep. One transition button submits the current step, and it is enabled only when
 * onItemsLoaded reports no errors. The email step verifies the address, and its receiver chain
 * then retrieves the account and moves to ExistingUserStep. The next step moves to ActivationStep,
 * and the last activates the account and shows a congratulations dialog. All three fragments are
 * built from the same Account object held in the account field.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.activity.registration.ActivationStep;
import com.lorsalia.whitelabel.carsharing.activity.common.ActivityFlags;
import com.lorsalia.whitelabel.carsharing.activity.registration.ExistingUserStep;
import com.lorsalia.whitelabel.carsharing.activity.registration.NewUserStep;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.fragments.ItemsCallback;
import com.lorsalia.whitelabel.carsharing.fragments.LicenceFragment;
import com.lorsalia.whitelabel.carsharing.fragments.PersonalDetailsFragment;
import com.lorsalia.whitelabel.carsharing.fragments.RegistrationEmailFragment;
import com.lorsalia.whitelabel.carsharing.model.Account;
import com.lorsalia.whitelabel.carsharing.task.AttivazioneUtilizzatoreTask;
import com.lorsalia.whitelabel.carsharing.task.EmailVerificationTask;
import com.lorsalia.whitelabel.carsharing.task.RetrieveUtilizzatoreTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.validation.ErrorDisplayable;

import java.util.List;

public class RegistrationActivity extends BaseCarsharingActivity implements ItemsCallback {

    /**
     * Replaced with a new step object to change the step. isActive, isReady and isVisible are
     * checked in that order, so the first true flag wins.
     */
    private ActivityFlags registrationStep;

    private Button transitionButton;

    private RegistrationEmailFragment emailFragment;
    private PersonalDetailsFragment activationFragment;
    private LicenceFragment personalFragment;
    /**
     * Created once in onCreate and passed to each fragment and to the tasks.
     */
    private Account account;

    /**
     * Sends the account to AttivazioneUtilizzatoreTask. ActivationReceiver handles the reply, with
     * no close listener on its error dialog.
     */
    private void activateAccount() {
        AuthorityResponseReceiver receiver = new ActivationReceiver(
                R.string.alert_error_title, R.string.alert_error_text,
                null);
        receiver.setListener(getScreenTracker());
        final PendingIntent intent = receiver.getPendingIntent(this);
        new AttivazioneUtilizzatoreTask(account, intent, this).doExecute();
    }

    /**
     * Loads the account for account.getEmail() after the email check succeeds; AccountLoadReceiver
     * then copies the names.
     */
    private void retrieveAccount() {
        AuthorityResponseReceiver receiver = new AccountLoadReceiver(
                R.string.alert_error_title, R.string.alert_error_text,
                null);

        receiver.setListener(screenTracker);

        final PendingIntent intent = receiver.getPendingIntent(RegistrationActivity.this);
        new RetrieveUtilizzatoreTask(
                account.getEmail(),
                intent, this).doExecute();
    }

    /**
     * Each branch goes on only when its fragment accepts the input; a rejected step leaves
     * registrationStep unchanged.
     */
    final void onTransitionClick() {
        if (registrationStep.isActive()) {
            if (emailFragment.submitForm()) {
                verifyEmail(account.getEmail());
            }
        } else if (registrationStep.isReady()) {
            if (activationFragment.isValid()) {
                // Moves to ActivationStep and relabels the button.
                showActivationStep(
                        account.getFullName(), account.getTelephone());
            }
        } else if (registrationStep.isVisible()) {
            if (personalFragment.isValid()) {
                activateAccount();
            }
        }
    }

    /**
     * Replaces the container content with the fragment for the current step. If no flag is true,
     * an empty transaction is committed.
     */
    private void showCurrentStep() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (registrationStep.isActive()) {
            transaction.replace(R.id.stateRegistrationFragment_ll, emailFragment);
        } else if (registrationStep.isReady()) {
            transaction.replace(R.id.stateRegistrationFragment_ll, activationFragment);
        } else if (registrationStep.isVisible()) {
            transaction.replace(R.id.stateRegistrationFragment_ll, personalFragment);
        }
        transaction.commit();
    }

    private void showCongratulationsDialog() {
        LayoutInflater.from(this);
        CustomAlertDialog alert = new CustomAlertDialog(this);
        alert.setMessage(Html.fromHtml(getString(R.string.registration_congratulation_message)));
        alert.setTitle(getString(R.string.registration_congratulation_title));
        // Only this button is set, so closing the dialog goes through
        // RegistrationConfirmClickListener.
        alert.setPositiveButton(R.string.button_close, new RegistrationConfirmClickListener(this, alert));
        alert.show();
    }

    protected void finishWithSuccess() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        account = new Account();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_registration);

        emailFragment = RegistrationEmailFragment.newInstance(account);
        activationFragment = PersonalDetailsFragment.newInstance(account);
        personalFragment = LicenceFragment.newInstance(account);

        // Starts at NewUserStep and shows its fragment at once. The button stays disabled until a
        // fragment reports through onItemsLoaded.
        registrationStep = new NewUserStep();
        showCurrentStep();

        transitionButton = (Button) findViewById(R.id.registrationTransitionButton);
        transitionButton.setOnClickListener(new RegistrationClickListener(this));
        transitionButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the current step's fragment again each time the screen resumes.
        showCurrentStep();
    }

    /**
     * Runs EmailVerificationTask. A successful reply calls retrieveAccount; the receiver is built
     * with the address-reserved title and message.
     */
    private void verifyEmail(String email) {
        AuthorityResponseReceiver receiver = new RetrieveErrorReceiver(
                R.string.registration_alert_reserved_title,
                R.string.registration_alert_reserved_message,
                null);
        receiver.setListener(getScreenTracker());
        final PendingIntent intent = receiver.getPendingIntent(this);
        new EmailVerificationTask(email, intent, this).doExecute();
    }

    private void showActivationStep(String name, String surname) {
        registrationStep = new ActivationStep();
        showCurrentStep();
        transitionButton.setText(R.string.registration_button_activate);
    }

    /**
     * Only name and surname come from the server copy; the other fields keep what was entered.
     */
    private void copyAccountNames(Account remoteAccount) {
        account.setName(remoteAccount.getName());
        account.setSurname(remoteAccount.getSurname());
    }

    /**
     * null and an empty list both enable the button; any error, e.g. one invalid field, disables
     * it.
     */
    @Override
    public void onItemsLoaded(List<ErrorDisplayable> errors) {
        if (errors == null) {
            transitionButton.setEnabled(true);
        } else if (errors.size() == 0) {
            transitionButton.setEnabled(true);
        } else {
            transitionButton.setEnabled(false);
        }
    }

    @Override
    protected String getScreenName() {
        return "DO_NOT_TRACK_SCREEN";
    }

    // nested classes
    public class AccountLoadReceiver extends SimpleDialogReceiver {

        public AccountLoadReceiver(int titleResource, int messageResource, View.OnClickListener okEvent) {
            super(titleResource, messageResource, okEvent);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            DebugLog.debug("CarSharing", "Riempio il modello coi dati");
            Account remoteAccount = (Account) intent.getSerializableExtra("data");
            copyAccountNames(remoteAccount);
            // The data extra must hold an Account. After its names are copied, the step becomes
            // ExistingUserStep.
            registrationStep = new ExistingUserStep();
            showCurrentStep();
        }
    }

    private class RetrieveErrorReceiver extends SimpleDialogReceiver {

        public RetrieveErrorReceiver(int titleResource, int messageResource, View.OnClickListener okEvent) {
            super(titleResource, messageResource, okEvent);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            retrieveAccount();
        }

    }

    private class ActivationReceiver extends SimpleDialogReceiver {

        public ActivationReceiver(int title, int message, View.OnClickListener close) {
            super(title, message, close);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            DebugLog.debug("CarSharing", "Account attivato");
            showCongratulationsDialog();
            // Tracks the activation result: 1 here on success, 0 in showErrorDialog below.
            AnalyticsUtil.getInstance().trackEvent("registration3", "activate", 1);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            super.showErrorDialog(context, intent);
            AnalyticsUtil.getInstance().trackEvent("registration3", "activate", 0);
        }

    }
}
