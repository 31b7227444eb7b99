/*
 * Click handler that forwards each tap to callAssistance of the PickupConfermaAperturaActivity it
 * was built with.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaAperturaAssistanceListener implements View.OnClickListener {

    final PickupConfermaAperturaActivity activity;

    PickupConfermaAperturaAssistanceListener(PickupConfermaAperturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.callAssistance();
    }
}
