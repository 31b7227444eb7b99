/*
 * Click handler that asks FeedbackNoleggioActivity to skip the feedback through its skipFeedback
 * method.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class FeedbackRecapCloseListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackRecapCloseListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.skipFeedback();
    }
}
