/*
 * Click handler that forwards a tap to the pickup activity's confirmPickup method, adding no logic
 * of its own.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class PickupConfirmClickListener implements View.OnClickListener {
    final PickupConfermaTargaActivity activity;

    PickupConfirmClickListener(PickupConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmPickup();
    }
}
