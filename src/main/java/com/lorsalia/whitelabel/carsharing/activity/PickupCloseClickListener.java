/*
 * Click handler that finishes the pickup activity on a tap, closing the screen without any
 * confirmation step.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class PickupCloseClickListener implements View.OnClickListener {
    final PickupConfermaTargaActivity activity;

    PickupCloseClickListener(PickupConfermaTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
