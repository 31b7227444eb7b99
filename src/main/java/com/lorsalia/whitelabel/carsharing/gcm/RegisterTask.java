/*
 * Takes a token obtained elsewhere and, on a background thread, records it in PushManager. It
 * uploads the token through RentalService with a RegistrationSaveCallback PendingIntent and saves
 * it together with the current app version. Back on the UI thread it clears
 * PushManager.registerTask and subscribes to the "all" topic. A cancelled task only clears that
 * field.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

class RegisterTask extends AsyncTask<Void, Void, String> {
    /**
     * The message passed to onPostExecute; it stays "" if the task is cancelled before work
     * starts.
     */
    String result;
    final PushManager manager;
    /**
     * Token given by PushManager.register; copied into manager.registrationId when the task runs.
     */
    final String registrationId;

    RegisterTask(PushManager manager, String registrationId) {
        this.result = "";
        this.manager = manager;
        this.registrationId = registrationId;
    }

    private void sendToServer(String regid) {
        // manager.new is required because RegistrationSaveCallback is an inner class bound to a
        // PushManager instance.
        PushManager.RegistrationSaveCallback callback = manager.new RegistrationSaveCallback();
        PendingIntent pending = callback.getPendingIntent(manager.context);
        Log.d("NOTIFICATION_SERVICE", "Spedisco il registration id al server: " + regid);
        manager.serverRegistrar.registerPushToken(regid, pending);
    }

    protected String doInBackground(Void... params) {
        PushManager.random.nextInt(1000);
        // Cancellation is checked only once, before any work; cancelling after this point still
        // uploads and saves the token.
        if (isCancelled()) {
            return result;
        }
        Log.d("NOTIFICATION_SERVICE", "Attempt #"+ 1 + " to register");
        Log.d("NOTIFICATION_SERVICE", "provo a registrarmi " + manager.senderId);
        manager.registrationId = registrationId;
        result = "Device registered, registration ID=" + manager.registrationId;
        // The upload happens before the local save, and the save does not wait for the server
        // reply, which reaches RegistrationSaveCallback later.
        sendToServer(manager.registrationId);
        //serve a salvare l'ultima versione del player che si è registrato
        saveRegistrationId(manager.context, manager.registrationId);
        return result;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        DebugLog.debug("CarSharing", "Cancelled");
        manager.registerTask = null;
    }

    /**
     * Runs on the UI thread after doInBackground, so the subscription starts after the token is
     * saved; it is not called for a cancelled task.
     */
    protected void onPostExecute(String msg) {
        DebugLog.debug("CarSharing", "PostExecute " + msg + "\n");
        manager.registerTask = null;
        manager.subscribeToTopic();
    }

    private void saveRegistrationId(Context context, String regId) {
        SharedPreferences prefs = manager.getPreferences(context);
        int appVersion = PushManager.getAppVersion(context);
        Log.d("NOTIFICATION_SERVICE", "Saving regId " + regId + " on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appVersion",appVersion);
        editor.commit();
        // The version is committed first and the token is then put into PreferencesHelper, the
        // same split that getRegistrationId reads back.
        manager.prefs.put("registration_id",regId);
    }
}
