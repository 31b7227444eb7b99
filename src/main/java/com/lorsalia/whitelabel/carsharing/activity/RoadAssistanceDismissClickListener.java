/*
 * Cancel handler for the road assistance dialog that only closes it. The stored activity reference
 * is not used here.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class RoadAssistanceDismissClickListener implements View.OnClickListener {
    final RoadAssistanceActivity activity;
    final CustomAlertDialog dialog;

    RoadAssistanceDismissClickListener(RoadAssistanceActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
