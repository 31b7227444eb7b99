/*
 * Cancels a booking once the user confirms. It dismisses the dialog and starts a DeleteBookingTask
 * for the fragment's pickup rental id and plate, with the result routed through a PendingIntent to
 * a RentalEndReceiver.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.DeleteBookingTask;

class DeleteBookingClick implements View.OnClickListener {

    final CarBookingFragment cancelFragment;
    final CustomAlertDialog dialog;

    DeleteBookingClick(final CarBookingFragment ob, final CustomAlertDialog dialog) {
        this.cancelFragment = ob;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {

        this.dialog.dismiss();

        // A new inner receiver bound to this fragment is created on every click.
        final CarBookingFragment.RentalEndReceiver receiver = this.cancelFragment.new RentalEndReceiver();
        final AuthenticatedRequestTask task = new DeleteBookingTask(
                receiver.getPendingIntent(this.cancelFragment.getActivity()),
                this.cancelFragment.getActivity(),
                this.cancelFragment.bookingManager.getPickupRentalId(),
                this.cancelFragment.bookingManager.getPlate());

        // Loading is shown before the task starts so that it stays visible for the whole request.
        // The screen-view event is recorded under PR2 before execution.
        this.cancelFragment.sessionManager.showLoading();

        AnalyticsUtil.getInstance().trackScreenView("PR2");

        task.doExecute();
    }
}
