/*
 * Click handler that finishes the feedback activity directly, without calling skipFeedback or
 * dismissing a dialog first.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class FeedbackCloseClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackCloseClickListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
