/*
 * Click listener that forwards the clicked view to ProceduraAvvioRicaricaActivity's
 * onCallAssistanceClick.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.view.View;

class ProceduraAvvioAssistanceListener implements View.OnClickListener {

    final ProceduraAvvioRicaricaActivity activity;

    ProceduraAvvioAssistanceListener(ProceduraAvvioRicaricaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onCallAssistanceClick(v);
    }
}
