/*
 * Notification for the PAST_DUE_BILL action code. Like InsolventNotification it sets only title
 * and action code, but its dispatch sets the two RentalAppState flags the other way:
 * booking-car-selected on, personal-charge off. It also creates a NotificationService from the
 * context at construction.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.content.Context;
import android.content.Intent;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.NotificationService;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class PastDueBillNotification extends BaseNotification {

    private NotificationService store;

    PastDueBillNotification(Context context, Long referenceId ) {
        this.context = context;
        this.title = context.getString(R.string.alert_past_due_title_notification);
        this.actionCode = "PAST_DUE_BILL";
        store = new NotificationService(this.context);
    }

    @Override
    public void dispatch() {
        try {
            // The code is sent both as the broadcast action and as the "code" extra, so a receiver
            // filtering on the action can still read it.
            Intent intent = new Intent(this.actionCode);
            intent.putExtra("code", this.actionCode);
            this.context.sendBroadcast(intent);
            RentalAppState rentalAppState = RentalAppState.getInstance(context);
            rentalAppState.setBookingCarSelected(true);
            rentalAppState.setPersonalChargeActive(false);
        } catch (Exception e) {
            DebugLog.debug("CarSharing", "Eccezione");
        } catch (Error error) {
            DebugLog.debug("CarSharing", "Error");
        }
    }

    @Override
    public PublicPlaceholder getTarget() {
        return null;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

}
