/*
 * Confirm button handler for a quick tour dialog. It closes the dialog, sends analytics event T1/K
 * with value 1, passes false to toggleQuickTourOnLogin and then ends the tour.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class QuickTourConfirmClickListener implements View.OnClickListener {
    final QuickTourActivity activity;
    final CustomAlertDialog dialog;

    QuickTourConfirmClickListener(QuickTourActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AnalyticsUtil.getInstance().trackEvent("T1", "K", 1);
        this.activity.toggleQuickTourOnLogin(false);
        this.activity.finishTour();
    }
}
