/*
 * When the view is clicked, calls finish on the activity that the given
 * CreateBookingActivity.ErrorReceiver holds, closing that screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final CreateBookingActivity.ErrorReceiver errorReceiver;

    FinishOnClickListener(CreateBookingActivity.ErrorReceiver parent) {
        errorReceiver = parent;
    }

    @Override
    public void onClick(View v) {
        errorReceiver.activity.finish();
    }
}
