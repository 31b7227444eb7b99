package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackClickListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Skips feedback without dismissing a dialog, unlike the back-key path.
        this.activity.skipFeedback();
    }
}
