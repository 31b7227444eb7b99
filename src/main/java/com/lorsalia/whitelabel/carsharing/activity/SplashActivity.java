package com.lorsalia.whitelabel.carsharing.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PlayServicesChecker;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * Launcher screen shown while the app starts.
 **/
public class SplashActivity extends BaseLoginActivity  {

    /**
     * An inner reload or saved credentials lead to fetchSettingsOrLogin. Otherwise the user's session
     * is cleared and ActivateActivity is started.
     */
    final void routeAfterSplash() {

        
        if(isInnerReload())
        {
            fetchSettingsOrLogin();
            return;
        }
        
        DebugLog.debug("CarSharing", "Credenziali salvate? " + settings.isSaveCredentials());
        
        if (settings.isSaveCredentials()) {
            fetchSettingsOrLogin();
        } else {
            // Pulizia token dell'utente
            AuthManager.getInstance(getApplicationContext()).clearToken();
            loadContext();
        }
    }

    /**
     * True only when the launch intent carries an "innerReload" extra set to true. Missing extras
     * or a missing key give false.
     */
    private boolean isInnerReload() {
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("innerReload"))
        {
            return b.getBoolean("innerReload");
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /*
         * Android 8: We need to create a NotificationChannel associated with our CHANNEL_ID
         * before sending a notification.
         */
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every launch. Creating a channel whose ID already exists does not
            // replace its user-visible settings.
            NotificationChannel channel = new NotificationChannel("channel_id",
                    "Simplified Coding Notification",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("www.simplifiedcoding.net");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Vibration patterns alternate wait and vibrate durations in milliseconds: wait 100,
            // vibrate 200, wait 300, and so on.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(channel);
        }

        // If the (main) Activity isn't the root Activity
        if (!isTaskRoot()) {
            // Retrieve the Intent starting the Activity
            final Intent intent = getIntent();
            // Retrieve the Intent Action of the Intent starting the Activity
            final String intentAction = intent.getAction();
            // If the Activity was started from the launcher
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                // Show an Error Message
                Log.w("CarSharing", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                // Finish the Main Activity instance
                finish();
                // And return
                return;
            }
        }

        // The prompt is skipped whenever the "from_cambio_pswd" extra is present, whatever its
        // value.
        setSkipCredentialsPrompt(getIntent().hasExtra("from_cambio_pswd"));

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This must come after requestWindowFeature, because window features cannot be requested
        // once content is set.
        setContentView(R.layout.activity_splash);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (PlayServicesChecker.checkPlayServices(this)) {
            Handler handler = new Handler();
            // The check runs 3 seconds after start, on the UI thread's looper, and only when Play
            // Services are available. Otherwise the splash stays up and onResume shows the Play
            // Services error.
            handler.postDelayed(new LoginExpiredCheck(this), 3000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayServicesChecker.showPlayServicesError(this);
    }

    protected void loadContext() {
        DebugLog.debug("CarSharing", "ActivateActivity");
        startActivity(new Intent(SplashActivity.this,
                ActivateActivity.class));
        // Must follow startActivity directly so the fade applies to this transition.
        overridePendingTransition(
                android.R.anim.fade_in, R.anim.stay);
        finish();
    }
}
