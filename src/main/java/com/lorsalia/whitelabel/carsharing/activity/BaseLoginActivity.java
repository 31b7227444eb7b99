package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.util.Map;

/**
 * Login flow shared by the start screens: login for result (request codes 50 and 51), the
 * platform settings fetch, the save-credentials prompt, then the quick tour and the main screen.
 */
public abstract class BaseLoginActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Request code of the quick tour opened after login.
     */
    private static final int REQUEST_QUICK_TOUR = 52;

    RentalAppState settings;

    private boolean skipCredentialsPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = RentalAppState.getInstance(getApplicationContext());
    }

    /**
     * With true, a successful login goes straight on to the tour and the main screen.
     */
    public void setSkipCredentialsPrompt(boolean skipCredentialsPrompt) {
        this.skipCredentialsPrompt = skipCredentialsPrompt;
    }

    public void startLoginForResult(int requestCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
    }

    /**
     * Continues after the splash: with a saved token the platform settings are fetched and the
     * main flow follows, otherwise the login screen opens.
     */
    public void isTrackingEnabled() {
        if (!AuthManager.getInstance(getApplicationContext()).getToken().isTokenMissing()) {
            fetchSettings(false);
        } else {
            startLoginForResult(50);
        }
    }

    /**
     * Called when no credentials are saved.
     */
    protected abstract void loadContext();

    /**
     * A closed dialog asks for the login with the given request code.
     */
    public void onDialogResult(int requestCode) {
        startLoginForResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50 || requestCode == 51) {
            if (resultCode == RESULT_OK) {
                fetchSettings(true);
            } else {
                // Login left without logging in: nothing to go on with.
                finish();
            }
        } else if (requestCode == REQUEST_QUICK_TOUR) {
            startMainScreen();
        }
    }

    private void fetchSettings(boolean afterLogin) {
        PendingIntent pendingIntent = new SettingsReceiver(afterLogin).getPendingIntent(this);
        RentalService.getInstance(this).fetchSettings(pendingIntent);
    }

    /**
     * After a login the user is asked once whether the credentials should be remembered, unless
     * they already are or the prompt is skipped.
     */
    private void askToSaveCredentials() {
        if (skipCredentialsPrompt || settings.isSaveCredentials()) {
            startTourOrPrivacy();
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(R.string.save_credentials_title);
        dialog.setMessageResource(R.string.save_credentials_message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.button_yes, new SaveCredentialsClickListener(this, dialog));
        dialog.setNegativeButton(R.string.button_no, new SkipCredentialsClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Shows the quick tour when the settings ask for it on login, otherwise opens the main screen.
     */
    void startTourOrPrivacy() {
        if (settings.isShowQuickTourOnLogin()) {
            Intent intent = new Intent(this, QuickTourActivity.class);
            intent.putExtra("started_on_login", true);
            startActivityForResult(intent, REQUEST_QUICK_TOUR);
        } else {
            startMainScreen();
        }
    }

    private void startMainScreen() {
        DebugLog.debug("CarSharing", "DrawerActivity");
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.putExtra("START_VIEW", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the platform settings (repeatTour, privacyAccepted, ...) and goes on.
     */
    private class SettingsReceiver extends AuthorityResponseReceiver {

        private final boolean afterLogin;

        SettingsReceiver(boolean afterLogin) {
            this.afterLogin = afterLogin;
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Map<String, Object> data = (Map<String, Object>) intent.getSerializableExtra("data");
            if (data != null) {
                settings.applyNotificationData(data);
            }
            if (afterLogin) {
                askToSaveCredentials();
            } else {
                startTourOrPrivacy();
            }
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // Close on the startup error logs in again (ReloadClickListener, request code 51).
            DialogFactory.createErrorDialog(BaseLoginActivity.this, R.string.alert_error_title,
                    R.string.splash_dialog_startup_error, null).show();
        }
    }
}
