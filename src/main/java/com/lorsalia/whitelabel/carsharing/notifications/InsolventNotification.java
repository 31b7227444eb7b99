/*
 * Notification for the INSOLVENT action code. The constructor sets only the title and action code,
 * so contentText and referenceId stay null. dispatch broadcasts the code as both the intent action
 * and a "code" extra, then turns the personal-charge flag on and the booking-car-selected flag off
 * in RentalAppState.
 */
package com.lorsalia.whitelabel.carsharing.notifications;

import android.content.Context;
import android.content.Intent;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PublicPlaceholder;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class InsolventNotification extends BaseNotification {

    InsolventNotification(Context context,Long referenceId ) {
        this.context = context;
        this.title = context.getString(R.string.alert_insolvent_title_notification);
        this.actionCode = "INSOLVENT";
    }

    @Override
    public void dispatch() {

        try {
            Intent intent = new Intent( this.actionCode);
            intent.putExtra("code", this.actionCode);
            this.context.sendBroadcast(intent);
            RentalAppState rentalAppState = RentalAppState.getInstance(context);
            rentalAppState.setPersonalChargeActive(true);
            rentalAppState.setBookingCarSelected(false);

        } catch (Exception | Error e) {
            DebugLog.debug("CarSharing", "Eccezione");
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
