package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.DialogFactory;

/**
 * "Doors not closed" link: offers to call assistance.
 */
class FeedbackButtonListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackButtonListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.createCallAssistanceDialog(activity, null).show();
    }
}
