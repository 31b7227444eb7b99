/*
 * Click listener that passes every click, with the clicked view, to the dropoff info screen's
 * call-assistance handler.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class CallAssistanceListener implements View.OnClickListener {

    final DropoffInfoActivity infoActivity;

    CallAssistanceListener(final DropoffInfoActivity infoActivity) {
        this.infoActivity = infoActivity;
    }

    @Override
    public void onClick(View v) {
        infoActivity.onCallAssistanceClick(v);
    }
}
