/*
 * Finishes the stored pickup plate activity whenever the attached view is clicked.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final PickupTargaActivity activity;

    FinishClickListener(PickupTargaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
