/*
 * Click listener that passes the clicked view to the dropoff state screen's call-assistance
 * handler.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;

class StatoCallAssistanceListener implements View.OnClickListener {

    final DropoffStatoActivity statoActivity;

    StatoCallAssistanceListener(DropoffStatoActivity statoActivity) {
        this.statoActivity = statoActivity;
    }

    @Override
    public void onClick(View v) {
        statoActivity.onCallAssistanceClick(v);
    }
}
