/*
 * Click handler for the doors-not-closed link: each tap builds an assistance-call dialog through
 * DialogFactory for the feedback activity, passes no listener, and shows the dialog at once.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.DialogFactory;

/**
 * "Doors not closed" link: offers to call assistance.
 */
class FeedbackDoorsOpenListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    FeedbackDoorsOpenListener(FeedbackNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.createCallAssistanceDialog(activity, null).show();
    }
}
