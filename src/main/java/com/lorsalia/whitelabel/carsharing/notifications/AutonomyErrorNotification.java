/*
 * Notification for the ANOMALIA_AUTONOMIA_INSUFFICIENTE_ERROR action code, created by
 * NotificationFactory. Body text and title come from string resources, the title being the same
 * resource AutonomyWarningNotification uses; being actionable, a tap opens SplashActivity through
 * BaseNotification.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.content.Context;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;

public class AutonomyErrorNotification extends BaseNotification {

    AutonomyErrorNotification(Context context,Long referenceId ) {
        this.context = context;
        this.actionCode = "ANOMALIA_AUTONOMIA_INSUFFICIENTE_ERROR";
        this.contentText = context.getString(R.string.notification_autonomia_error);
        this.title = context.getString(R.string.notification_fuori_area_warning_title);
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
