/*
 * Dialog button that closes the notification dialog, then reports the fragment's current
 * notification as read through its booking sender.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.PendingIntent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class NotificationReadClickListener implements View.OnClickListener {
    final BookingMapFragment mapFragment;
    final CustomAlertDialog dialog;

    NotificationReadClickListener(BookingMapFragment bookingMapFragment, CustomAlertDialog customAlertDialog) {
        this.mapFragment = bookingMapFragment;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // The answer to the mark-read request goes to a new DelayedRefreshReceiver of the map
        // fragment through its PendingIntent, and notificationId is read at click time.
        PendingIntent pendingIntent = mapFragment.new DelayedRefreshReceiver().getPendingIntent(this.mapFragment.getActivity());
        this.mapFragment.bookingSender.markNotificationRead(pendingIntent, this.mapFragment.notificationId);
    }
}
