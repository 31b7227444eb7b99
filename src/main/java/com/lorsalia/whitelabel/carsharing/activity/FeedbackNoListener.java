/*
 * Click listener for the negative answer on a FeedbackNoleggioActivity, logging an analytics event
 * and then handing control back to that activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;

class FeedbackNoListener implements View.OnClickListener {

    final FeedbackNoleggioActivity activity;

    FeedbackNoListener(final FeedbackNoleggioActivity feedbackNoleggioActivity) {
        this.activity = feedbackNoleggioActivity;
    }

    @Override
    public void onClick(final View v) {
        // Records the "no" event first, then calls activity.showRecapOrFinish().
        AnalyticsUtil.getInstance().trackEvent("D", "no");
        activity.showRecapOrFinish();
    }
}
