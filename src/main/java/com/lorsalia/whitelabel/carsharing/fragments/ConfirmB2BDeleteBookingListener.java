/*
 * Confirms deleting a B2B booking from a NextActiveBookingFragment dialog: it closes the dialog,
 * sends a B2B_DeleteBookingTask for the booking code, shows the loading dialog and records a
 * screen view. The result comes back to the fragment's CancelBookingReceiver through the pending
 * intent handed to the task.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.B2B.B2B_DeleteBookingTask;

class ConfirmB2BDeleteBookingListener  implements View.OnClickListener {
    final NextActiveBookingFragment fragment;
    final CustomAlertDialog dialog;

    ConfirmB2BDeleteBookingListener(NextActiveBookingFragment owner, CustomAlertDialog customAlertDialog){
        this.fragment = owner;
        this.dialog = customAlertDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AuthorityResponseReceiver receiver = fragment.new CancelBookingReceiver();
        AuthenticatedRequestTask task = new B2B_DeleteBookingTask(receiver.getPendingIntent(fragment.getActivity()), fragment.getActivity(),fragment.bookingDetails.getCodeBoooking());
        // Loading is shown before the task starts, so it is up for the whole request.
        fragment.dialogHelper.showLoading();
        AnalyticsUtil.getInstance().trackScreenView("D B");
        task.doExecute();

    }

}
