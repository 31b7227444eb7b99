/*
 * Click handler that forwards each tap to retryPickup of the PickupConfermaAperturaActivity passed
 * to its constructor.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaAperturaRetryListener implements View.OnClickListener {

    final PickupConfermaAperturaActivity activity;

    PickupConfermaAperturaRetryListener(PickupConfermaAperturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retryPickup();
    }
}
