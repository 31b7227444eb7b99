/*
 * Shared base for app notifications: subclasses fill actionCode, context, title, contentText and
 * referenceId in their constructors, and buildNotification turns these into a system Notification
 * with sound, icons, expandable text and an optional tap action. The context must be set before
 * buildNotification is called, since both the intent and the builder use it. Subclasses decide
 * behaviour through dispatch, getTarget and isActionable.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;

abstract public class BaseNotification {

    protected String actionCode;
    protected Context context;
    protected String contentText;
    protected String title;
    protected Long referenceId;

    private PendingIntent buildContentIntent() {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // Tapping starts SplashActivity in a new task after clearing any existing one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras are replaced on each build.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification buildNotification() {

        PendingIntent contentIntent = buildContentIntent();
        // The getter is used rather than the field so a subclass can override the body text.
        String contentText = getContentText();

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On API 26 and later the notification is shown only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "channel_id");
        builder.setSound(defaultSoundUri);
        builder.setSmallIcon(R.drawable.notification_large_icon);
        if (getTitle() != null)
            builder.setContentTitle(getTitle());
        else
            builder.setContentTitle("Car Sharing");
        builder.setAutoCancel(true);
        builder.setTicker(contentText);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);

        builder.setContentText(contentText);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_app));

        // When isActionable returns false the notification gets no tap action.
        if (isActionable()) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }

    public abstract void dispatch();

    public abstract PublicPlaceholder getTarget();

    public String getContentText() {
        return contentText;
    }

    public String getTitle() {
        return title;
    }

    public abstract boolean isActionable();
}
