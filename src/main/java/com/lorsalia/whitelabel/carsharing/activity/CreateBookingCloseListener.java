/*
 * Click listener that finishes the activity reached through the ErrorReceiver's activity field,
 * closing that screen when the bound view is clicked.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class CreateBookingCloseListener implements View.OnClickListener {
    final CreateBookingActivity_B2B.ErrorReceiver activity;

    CreateBookingCloseListener(CreateBookingActivity_B2B.ErrorReceiver activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.activity.finish();
    }

}
