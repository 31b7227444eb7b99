/*
 * Maps an action code string to the matching notification subclass, passing the reference id and
 * context through.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.content.Context;

public class NotificationFactory {

    public static BaseNotification create(String actionCode,Long referenceId, Context context) {

        // actionCode must be non-null, since equals is called on it; an unknown code returns null,
        // so callers must check the result.
        if(actionCode.equals("PRE_PICKUP_EXPIRED") ) {
            return new PrePickupExpiredNotification(context, referenceId);
        }
        if(actionCode.equals("PRE_PICKUP_WARNING") ) {
            return new PrePickupWarningNotification(context, referenceId);
        }
        if(actionCode.equals("PAST_DUE_BILL")) {
            return new PastDueBillNotification(context, referenceId);
        }
        if (actionCode.equals("INSOLVENT")) {
            return new InsolventNotification(context,referenceId);
        }
        if(actionCode.equals("ANOMALIA_AUTONOMIA_INSUFFICIENTE_WARNING")) {
            return new AutonomyWarningNotification(context,referenceId);
        }
        if(actionCode.equals("ANOMALIA_AUTONOMIA_INSUFFICIENTE_ERROR")) {
            return new AutonomyErrorNotification(context,referenceId);
        }

        return null;
    }

}
