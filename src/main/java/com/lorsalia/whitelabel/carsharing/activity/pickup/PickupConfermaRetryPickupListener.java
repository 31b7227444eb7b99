/*
 * Click handler that forwards each tap to retryPickup of the PickupConfermaActivity passed to its
 * constructor.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaRetryPickupListener implements View.OnClickListener {

    final PickupConfermaActivity activity;

    PickupConfermaRetryPickupListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.retryPickup();
    }
}
