/*
 * Confirms deleting the current booking from a BookingMapFragment dialog: it closes the dialog and
 * the popup, sends a DeleteBookingTask, shows loading, records a screen view and starts alarm
 * polling.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.DeleteBookingTask;

class ConfirmDeleteBookingListener implements View.OnClickListener {
    final BookingMapFragment fragment;
    final CustomAlertDialog dialog;

    ConfirmDeleteBookingListener(BookingMapFragment owner, CustomAlertDialog customAlertDialog) {
        this.fragment = owner;
        this.dialog = customAlertDialog;

    }

    @Override
    public void onClick(View v) {
            dialog.dismiss();
            fragment.hidePopup();
            // RentalEndedReceiver gets the task's result through the pending intent passed to the task.
            AuthorityResponseReceiver receiver = fragment.new RentalEndedReceiver();
            // The rental id is looked up for the app view currently active in appState, and the
            // plate is sent along with it.
            AuthenticatedRequestTask task = new DeleteBookingTask(receiver.getPendingIntent(fragment.getActivity()), fragment.getActivity(), fragment.appState.getRentalIdForService(fragment.appState.getActiveAppView()), fragment.appState.getPlate());
            fragment.refreshHelper.showLoading();
            AnalyticsUtil.getInstance().trackScreenView("PR2");
            task.doExecute();
            // Polling starts right after the task is launched, without waiting for
            // RentalEndedReceiver to hear back.
            fragment.startAlarmPolling();

    }
}
