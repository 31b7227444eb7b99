/*
 * Forwards each tap to PickupConfermaActivity.onCallAssistanceClick, passing the tapped view
 * unchanged; it holds no state beyond the activity reference.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class PickupConfermaAssistanceListener implements View.OnClickListener {

    final PickupConfermaActivity activity;

    PickupConfermaAssistanceListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCallAssistanceClick(view);
    }
}
