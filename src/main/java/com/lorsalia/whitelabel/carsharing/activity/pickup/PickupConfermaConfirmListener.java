/*
 * Confirms from the activity's alert: alertHelper is dismissed first, then retryPickup runs, so
 * the retry starts with the alert already closed.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaConfirmListener implements View.OnClickListener {

    final PickupConfermaActivity activity;

    PickupConfermaConfirmListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.alertHelper.dismiss();
        activity.retryPickup();
    }
}
