/*
 * Keeps one process-wide PushManager that tracks the push token. The token lives in
 * PreferencesHelper under "registration_id", and the app version it was saved with lives in the
 * "GCMPreferences" shared preferences. getRegistrationId returns the token only if it is non-empty
 * and the saved version equals the installed versionCode; otherwise it returns "". init resets the
 * stored state and then either registers or subscribes to the "all" topic. onTokenRefresh
 * registers a changed token. Registering runs RegisterTask, which reads and writes this class's
 * package-private fields directly.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.util.PreferencesHelper;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
    final String TAG = "CarSharing";

    GoogleCloudMessaging gcmClient;
    Context context;
    /**
     * The last token handed over by RegisterTask, which writes it on its background thread; init
     * overwrites it with the result of getRegistrationId.
     */
    String registrationId;

    /**
     * RentalService that RegisterTask uses to upload the token to the server.
     */
    RentalService serverRegistrar;

    String senderId = "YOUR_GCM_SENDER_ID";
    AtomicInteger messageCounter = new AtomicInteger();

    /**
     * The most recently started RegisterTask, set back to null when a task finishes or is
     * cancelled; starting a new task does not cancel the previous one.
     */
    AsyncTask<Void, Void, String> registerTask;

    static final Random random = new Random();

    /**
     * Created lazily by init, onTokenRefresh or resetRegistration; getRegistrationId dereferences
     * it, so one of those must run first.
     */
    PreferencesHelper prefs;

    private static PushManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private PushManager(Context ctx) {
        this.context = ctx;
        this.serverRegistrar = RentalService.getInstance(ctx);
    }

    /**
     * Stores the current app version and an empty id, so getRegistrationId returns "" until a new
     * id is saved. prefs is created here if still null, as after a reboot.
     */
    public void resetRegistration() {
        SharedPreferences p = getPreferences(context);
        int appVersion = getAppVersion(context);
        DebugLog.debug("CarSharing", "Reset registratonId on app version " + appVersion);

        SharedPreferences.Editor editor = p.edit();
        editor.putInt("appVersion",appVersion);
        // commit writes synchronously, so a getRegistrationId call right after this sees the new
        // version.
        editor.commit();
        if (prefs == null)
            prefs = new PreferencesHelper(context, true);
        prefs.put("registration_id","");
    }

    public void subscribeToTopic() {
        // Only a success listener is attached, so a failed subscription produces no callback here.
        FirebaseMessaging.getInstance().subscribeToTopic("all").addOnSuccessListener(new TopicSubscribeListener(this));
    }

    /**
     * Starts a new thread on every call; this catch covers only thread start, failures inside are
     * handled by GcmCloseRunnable.
     */
    public void initInBackground() {
        try {
            GcmCloseRunnable runner = new GcmCloseRunnable(this);
            Thread t = new Thread(runner);
            t.start();
        } catch (Exception e) {
            DebugLog.error("***", e.getMessage());
        }
    }

    /**
     * Lazy singleton with no synchronization; the context from the first call is kept for the life
     * of the process, and later arguments are ignored.
     */
    public static PushManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushManager(ctx);
        }
        return instance;
    }

    public void init() {
        Log.d("NOTIFICATION_SERVICE","Init del push notification util");
        prefs = new PreferencesHelper(context, true);
        // The token that onTokenRefresh last stored; it is what register sends if no valid id is
        // found below.
        String newToken = prefs.get("new_token");
        // Rewrites the saved app version with the current one before the id is read back.
        resetRegistration();
        registrationId = getRegistrationId();
        Log.d("NOTIFICATION_SERVICE","reg id: "+registrationId);
        if (registrationId.isEmpty()) {
            Log.d("NOTIFICATION_SERVICE","Devo registrarmi!");
            register(newToken);
        }
        else {
            Log.d("NOTIFICATION_SERVICE","Sono gi\u00e0 registrato: " + getRegistrationId());
            //ricordati di iscriverti al topic all
            subscribeToTopic();
        }
    }

    public void onTokenRefresh(String token) {
        if (prefs == null)
            prefs = new PreferencesHelper(context, true);
        //solo se il token è cambiato
        if (!getRegistrationId().equals(token)) {
            prefs.put("new_token", token);
            Log.d("NOTIFICATION_SERVICE", "Aggiorno il token");
            register(token);
        }
    }

    public void register(String token) {
        RegisterTask task = new RegisterTask(this, token);
        // Each call starts a new AsyncTask; the three nulls only fill the Void varargs and are
        // never read.
        registerTask = task.execute(null, null, null);
    }

    /**
     * In the code shown, this store holds only "appVersion"; the token itself lives in
     * PreferencesHelper.
     */
    final SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "GCMPreferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the server's reply to the token upload through the PendingIntent that RegisterTask
     * builds from it. It only logs success or failure, and a lost session does nothing.
     */
    class RegistrationSaveCallback extends AuthorityResponseReceiver {

        public RegistrationSaveCallback() {
            super();
        }

        @Override
        public void notifySessionLost() {

        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            DebugLog.debug("CarSharing", "Salvataggio del registrationId fallito");
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            DebugLog.debug("CarSharing", "Salvataggio del registrationId avvenuto con successo");
        }
    }

    public String getRegistrationId() {
        SharedPreferences prefs = getPreferences(context);
        // The id comes from the PreferencesHelper field, while the local prefs variable that
        // shadows it supplies the version check.
        String registrationId = this.prefs.get("registration_id");
        if (registrationId.isEmpty()) {
            DebugLog.debug("CarSharing", "Registration not found.");
            return "";
        }
        // A missing version defaults to Integer.MIN_VALUE so it fails to match a normal
        // versionCode. Likewise a saved 12 against an installed 13 returns "", so the token counts
        // as absent after an update.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != getAppVersion(context)) {
            DebugLog.debug("CarSharing", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Returns the installed package's versionCode; the package always looks itself up, and
     * NameNotFoundException is rethrown unchecked.
     */
    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
