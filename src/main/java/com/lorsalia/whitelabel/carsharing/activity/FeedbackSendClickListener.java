/*
 * Continue-button handler that hands every tap to the feedback activity's submitFeedback, so any
 * rating checks and the sending itself live in the activity rather than here.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

/**
 * Continue button: sends the rating.
 */
class FeedbackSendClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackSendClickListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFeedback();
    }
}
