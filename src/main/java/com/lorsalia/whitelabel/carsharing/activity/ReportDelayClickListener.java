/*
 * Builds a Delay from the report-delay form and submits it in the background. Minutes, comment and
 * reason come from the activity's fields. A SubmitDelayReceiver supplies the PendingIntent that
 * DelayTask uses to report its result for the stored pickup rental.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.Delay;
import com.lorsalia.whitelabel.carsharing.task.DelayTask;

class ReportDelayClickListener implements View.OnClickListener {
    final ReportDelayActivity activity;

    ReportDelayClickListener(ReportDelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Delay delay = new Delay();
        try {
            // Empty text, or text that is not a whole number such as "15.5", makes parseLong
            // throw. The click then ends silently and nothing is submitted.
            delay.setMinutes(Long.parseLong(this.activity.delayMinutes.getText().toString()));
        } catch (NumberFormatException e) {
            return;
        }
        delay.setComment(this.activity.commentField.getText().toString());
        // Uses the spinner's selected row id, not its position or label text.
        delay.setReason(this.activity.reasonSpinner.getSelectedItemId());
        ReportDelayActivity.SubmitDelayReceiver receiver = this.activity.new SubmitDelayReceiver(R.string.submit_delay_failure_title, R.string.submit_delay_failure_text, null);
        receiver.setMessages(null);
        PendingIntent pendingIntent = receiver.getPendingIntent(view.getContext());
        // The rental id comes from the application-wide state, not from the form.
        RentalAppState appState = RentalAppState.getInstance(view.getContext().getApplicationContext());
        new DelayTask(pendingIntent, view.getContext(), appState.getPickupRentalId(),
                delay).doExecute();
    }
}
