/*
 * Click listener that finishes the plate dropoff screen; it is the dialog button listener for the
 * startup-error receiver.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final DropoffTargaActivity targaActivity;

    FinishClickListener(DropoffTargaActivity targaActivity) {
        this.targaActivity = targaActivity;
    }

    @Override
    public void onClick(View v) {
        targaActivity.finish();
    }

}
