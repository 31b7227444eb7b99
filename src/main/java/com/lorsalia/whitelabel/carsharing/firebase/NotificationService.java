/*
 * Turns Firebase data messages into a single system notification and then acts on the message
 * code. For each message it scans the running tasks to decide whether the app package is present.
 * It builds the title from the payload's "title" field and the body from a localized text looked
 * up for the "code" field. That foreground result and the code choose between a drawer intent and
 * a splash intent. After posting, handleNotificationAction either requests or clears booking
 * tokens depending on the code, and refreshed tokens are handed on to PushManager.
 */
package com.lorsalia.whitelabel.carsharing.firebase;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.BookingHelper;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.gcm.PushManager;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodesDictionary;

import java.util.List;
import java.util.Locale;

public class NotificationService extends FirebaseMessagingService {
    /**
     * Reset and recomputed at the start of every message; it only feeds the intent choice made
     * later in the same call.
     */
    private boolean inForeground = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("NOTIFICATION_SERVICE", "From: " + remoteMessage.getFrom());
        this.inForeground = false;
        // Asks for as many tasks as the system will return; the loop counts the app as in the
        // foreground when any returned task's base activity belongs to package
        // "com.lorsalia.eppy.carsharing".
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            for (int i = 0; i < runningTaskInfo.size(); i++) {
                if (runningTaskInfo.get(i).baseActivity.getPackageName().equals("com.lorsalia.eppy.carsharing")) {
                    this.inForeground = true;
                    break;
                }
            }
        }
        // A message with an empty data map is only logged: no notification is posted and no action
        // runs.
        if (remoteMessage.getData().size() > 0) {
            Intent intent;
            Log.d("NOTIFICATION_SERVICE", "Message data payload: " + remoteMessage.getData());
            String codice = (String) remoteMessage.getData().get("code");
            String textOfErrorCode = getErrorMessage(codice);
            // getErrorMessage returns null when no dictionary is loaded, which leaves the
            // notification with an empty body.
            String body = textOfErrorCode == null ? "" : textOfErrorCode;
            // A missing or empty "title" falls back to the app name.
            String title = (remoteMessage.getData().get("title") == null || ((String) remoteMessage.getData().get("title")).equals("")) ? getResources().getString(R.string.app_name) : (String) remoteMessage.getData().get("title");
            // Only the notifiche_push_assegnazione_veicolo code with the app found among running
            // tasks opens the drawer; every other case, including that code while the app is
            // absent, goes through the splash screen.
            if (getApplicationContext().getString(R.string.notifiche_push_assegnazione_veicolo).equals(codice) && this.inForeground) {
                intent = BookingHelper.createDrawerIntent(getApplicationContext());
            } else {
                intent = BookingHelper.createSplashIntent(getApplicationContext());
            }
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            // Together with the fixed notify id 0 below, each new message replaces the previous
            // notification instead of stacking.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel_id");
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(body);
            mBuilder.setPriority(0);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle());
            mBuilder.setSound(RingtoneManager.getDefaultUri(2));
            mBuilder.setSmallIcon(R.drawable.ic_logo_app);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pi);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
            handleNotificationAction(codice);
        }
    }

    /**
     * Compares the code against two string resources; a null or unknown code matches neither,
     * because equals on a resource string returns false for null.
     */
    protected void handleNotificationAction(String code) {
        if (getApplicationContext().getString(R.string.notifiche_push_assegnazione_veicolo).equals(code)) {
            // The token is requested only while the app context reports Bluetooth enabled;
            // otherwise the code is ignored.
            if (RentalAppState.getInstance(getApplicationContext()).getContextApp().isBluetoothEnabled()) {
                BookingHelper.requestBookingToken(getApplicationContext());
            }
        } else if (getApplicationContext().getString(R.string.notifiche_push_scadenza_booking).equals(code)) {
            BookingHelper.clearBookingTokens(getApplicationContext());
        }
    }

    protected String getErrorMessage(String code) {
        ErrorCodesDictionary catalogo = RentalAppState.getInstance(getApplicationContext()).getErrorCodesDictionary();
        // getDisplayLanguage names the language in the default locale itself, so an Italian device
        // yields "italiano" and selects the Italian codes; any other language gets the English
        // ones.
        String language = Locale.getDefault().getDisplayLanguage();
        if (catalogo != null) {
            return ErrorCodesDictionary.getStringFromCodesArray(language.equalsIgnoreCase("italiano") ? catalogo.getCodesIta() : catalogo.getCodesEng(), code);
        }
        return null;
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("NOTIFICATION_SERVICE", "NewToken Notifiche: " + refreshedToken);
        super.onNewToken(refreshedToken);
        // The new token goes to PushManager after the base class has handled it.
        PushManager.getInstance(getApplicationContext()).onTokenRefresh(refreshedToken);
    }
}
