/*
 * Click handler bound at construction to one Feedback value. Each click passes that same value to
 * the activity's scheduleFeedbackAlert.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.Feedback;

class FeedbackActionClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;
    /**
     * This value is fixed for the listener's lifetime, so each feedback choice needs its own
     * instance.
     */
    final Feedback bookingAction;

    FeedbackActionClickListener(FeedbackNoleggioActivity activity, Feedback bookingAction) {
        this.activity = activity;
        this.bookingAction = bookingAction;
    }

    @Override
    public void onClick(View view) {
        this.activity.scheduleFeedbackAlert(this.bookingAction);
    }
}
