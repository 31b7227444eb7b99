/*
 * Routes a click to PickupConfermaRetryActivity.callAssistance; the clicked view itself is
 * ignored.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaRetryListener implements View.OnClickListener {

    final PickupConfermaRetryActivity activity;

    PickupConfermaRetryListener(PickupConfermaRetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.callAssistance();
    }
}
