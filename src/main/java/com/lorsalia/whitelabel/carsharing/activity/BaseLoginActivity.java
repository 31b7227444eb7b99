package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.colonnine.LandingPageActivity;
import com.lorsalia.whitelabel.carsharing.gcm.PushManager;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.task.ContextTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.Serializable;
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

    /**
     * Request code of the privacy terms opened after login while they are not accepted.
     */
    private static final int REQUEST_ACCEPT_PRIVACY = 53;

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
     * Continues after the splash: with a saved token the settings and the rental state are loaded
     * and the main flow follows, otherwise the login screen opens.
     */
    public void fetchSettingsOrLogin() {
        if (!AuthManager.getInstance(getApplicationContext()).getToken().isTokenMissing()) {
            fetchSettings(false);
        } else {
            startLoginForResult(50);
        }
    }

    /**
     * Shows the start screen of a logged-out user (no saved credentials, or login left).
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
                // a push token that came before the login is sent now
                PushManager.getInstance(getApplicationContext()).init();
                fetchSettings(true);
            } else {
                // Login left without logging in: back to the logged-out start screen.
                loadContext();
            }
        } else if (requestCode == REQUEST_QUICK_TOUR) {
            startMainScreen();
        } else if (requestCode == REQUEST_ACCEPT_PRIVACY) {
            if (resultCode == RESULT_OK) {
                startTourOrPrivacy();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads what the main screen needs, one request after the other: the company settings
     * (ContextApp), the rental state, the platform settings, then the parking lots, destinations
     * and vehicle types that RentalService keeps in RentalAppState.
     */
    private void fetchSettings(boolean afterLogin) {
        PendingIntent pendingIntent = new SettingsReceiver(afterLogin, SettingsReceiver.CONTEXT).getPendingIntent(this);
        new ContextTask(pendingIntent, this).doExecute();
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
     * Shows the privacy terms while they are not accepted, then the quick tour when the settings ask
     * for it on login, otherwise opens the main screen.
     */
    void startTourOrPrivacy() {
        if (!settings.isPrivacyAccepted()) {
            startActivityForResult(new Intent(this, AcceptPrivacyActivity.class), REQUEST_ACCEPT_PRIVACY);
        } else if (settings.isShowQuickTourOnLogin()) {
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
        // a customer who both shares cars and charges chooses first
        if (getString(R.string.both).equals(settings.getElectricUsage())) {
            intent = new Intent(this, LandingPageActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Stores each answer of the loading chain (company settings, rental state, platform settings:
     * repeatTour, privacyAccepted, ...) and starts the next request; after the last one the flow
     * goes on.
     */
    private class SettingsReceiver extends AuthorityResponseReceiver {

        static final int CONTEXT = 0;
        static final int STATE = 1;
        static final int SETTINGS = 2;
        static final int PARKING_LOTS = 3;
        static final int DESTINATIONS = 4;
        static final int VEHICLE_TYPES = 5;

        private final boolean afterLogin;
        private final int step;

        SettingsReceiver(boolean afterLogin, int step) {
            this.afterLogin = afterLogin;
            this.step = step;
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            Serializable data = intent.getSerializableExtra("data");
            if (step == CONTEXT) {
                if (data != null) {
                    settings.updateContextApp((ContextApp) data);
                }
                PendingIntent next = new SettingsReceiver(afterLogin, STATE).getPendingIntent(BaseLoginActivity.this);
                RentalService.getInstance(BaseLoginActivity.this).fetchRentalState(next);
            } else if (step == STATE) {
                if (data != null) {
                    settings.updateState((Map<String, Object>) data);
                }
                PendingIntent next = new SettingsReceiver(afterLogin, SETTINGS).getPendingIntent(BaseLoginActivity.this);
                RentalService.getInstance(BaseLoginActivity.this).fetchSettings(next);
            } else if (step == SETTINGS) {
                if (data != null) {
                    settings.applyNotificationData((Map<String, Object>) data);
                }
                PendingIntent next = new SettingsReceiver(afterLogin, PARKING_LOTS).getPendingIntent(BaseLoginActivity.this);
                RentalService.getInstance(BaseLoginActivity.this).fetchParkingLots(next);
            } else if (step == PARKING_LOTS) {
                PendingIntent next = new SettingsReceiver(afterLogin, DESTINATIONS).getPendingIntent(BaseLoginActivity.this);
                RentalService.getInstance(BaseLoginActivity.this).fetchDestinations(next);
            } else if (step == DESTINATIONS) {
                PendingIntent next = new SettingsReceiver(afterLogin, VEHICLE_TYPES).getPendingIntent(BaseLoginActivity.this);
                RentalService.getInstance(BaseLoginActivity.this).fetchVehicleTypes(next);
            } else {
                if (afterLogin) {
                    askToSaveCredentials();
                } else {
                    startTourOrPrivacy();
                }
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
