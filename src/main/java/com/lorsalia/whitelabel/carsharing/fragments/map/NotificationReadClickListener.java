/*
 * A click on the notification dialog's button closes that dialog, then asks the charging map
 * fragment's alarmScheduler to mark its notification read.
 */
package com.lorsalia.whitelabel.carsharing.fragments.map;

import android.app.PendingIntent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class NotificationReadClickListener implements View.OnClickListener {
    final ChargingMapFragment owner;
    final CustomAlertDialog dialog;

    NotificationReadClickListener(ChargingMapFragment owner, CustomAlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the dialog is already closed even if building the pending
        // intent or the scheduler call throws.
        this.dialog.dismiss();
        // A new receiver supplies the pending intent, which is scheduled under the fragment's
        // notificationId.
        PendingIntent pi = this.owner.new ChargingCounterReceiver().getPendingIntent(this.owner.getActivity());
        this.owner.alarmScheduler.markNotificationRead(pi, this.owner.notificationId);
    }
}
