/*
 * Handles each wakeful intent on the IntentService worker thread. It reads the GCM message type
 * and logs error and deleted-message types. For regular messages it turns the "code" extra and the
 * optional "idNoleggio" extra into a builder from NotificationFactory. That builder is dispatched,
 * any target it has is stored as the pending item in RentalAppState, and its notification is
 * posted. The wake lock taken by GcmWakefulBroadcastReceiver is released once onHandleIntent has
 * handled the message.
 */
package com.lorsalia.whitelabel.carsharing.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.notifications.BaseNotification;
import com.lorsalia.whitelabel.carsharing.notifications.NotificationFactory;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class PushIntentService extends IntentService  {
    private NotificationManager notificationManager;
    /**
     * Set at the start of each onHandleIntent, so handleNotification relies on onHandleIntent
     * having run first.
     */
    private RentalAppState store;

    public PushIntentService() {
        super("GcmIntentService");
    }

    /**
     * code and idNoleggio go to NotificationFactory as they are, even when null; if the factory
     * returns null, the push is only logged and nothing is shown.
     */
    public void handleNotification(String code, Long idNoleggio) {
        DebugLog.debug("CarSharing", "Ricevuta notifica push: " + code);
        BaseNotification notificationBuilder = NotificationFactory.create(code, idNoleggio, this);
        if (notificationBuilder != null) {
            notificationBuilder.dispatch();
            PublicPlaceholder item = notificationBuilder.getTarget();
            // setPendingItem is called only with a non-null target, so a push without a target
            // does not touch the store.
            if (item != null)
                store.setPendingItem(item);
            Notification n = notificationBuilder.buildNotification();//creo la notifica
            n.flags = Notification.FLAG_AUTO_CANCEL;//elimina automaticamente

            if(n != null)
            {
                notificationManager = (NotificationManager)
                        this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification is posted with id 2 and no tag, so a new push replaces the
                // one still shown instead of adding another.
                notificationManager.notify(2, n);
            }
        }
        else
            DebugLog.debug("CarSharing", "Notifica push scartata");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        store = RentalAppState.getInstance(getApplicationContext());
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent whose extras are empty skips all handling but still reaches the wake-lock
        // release below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type.
             */
            if ("send_error".equals(messageType)) {
                DebugLog.debug("CarSharing", "Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                DebugLog.debug("CarSharing", "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if ("gcm".equals(messageType)) {
                DebugLog.debug("CarSharing", "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                DebugLog.debug("CarSharing", "Received: " + extras.toString());
                String code = extras.getString("code");
                // idNoleggio arrives as a string extra and is parsed to a Long, so "42" becomes
                // 42L. When the key is absent the id is null. A non-numeric value makes parseLong
                // throw NumberFormatException.
                Long idNoleggio = extras.containsKey("idNoleggio") ? Long.parseLong(extras.getString("idNoleggio")) : null;
                handleNotification(code, idNoleggio);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
