/*
 * Notification for the PRE_PICKUP_WARNING action code, created by NotificationFactory through its
 * package-private constructor. Title and body come from string resources and the reference id is
 * kept; being actionable, it opens SplashActivity when tapped through BaseNotification.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;

public class PrePickupWarningNotification extends BaseNotification {

    PrePickupWarningNotification(Context context,Long referenceId ) {
        this.context = context;
        this.actionCode = "PRE_PICKUP_WARNING";
        this.contentText = context.getString(R.string.notification_prepickup_warning_text);
        this.title = context.getString(R.string.notification_prepickup_warning_title);
        this.referenceId = referenceId;
    }

    @Override
    public PublicPlaceholder getTarget() {
        return null;
    }

    @Override
    public void dispatch() {

    }

    @Override
    public boolean isActionable() {
        return true;
    }

}
