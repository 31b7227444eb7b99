/*
 * The opposite choice to QuickTourConfirmClickListener: it closes the dialog, sends event T1/K
 * with value 0, passes true to toggleQuickTourOnLogin and ends the tour.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class QuickTourDismissClickListener implements View.OnClickListener {
    final CustomAlertDialog dialog;
    final QuickTourActivity activity;

    QuickTourDismissClickListener(QuickTourActivity activity, CustomAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AnalyticsUtil.getInstance().trackEvent("T1", "K", 0);
        activity.toggleQuickTourOnLogin(true);
        this.activity.finishTour();
    }
}
