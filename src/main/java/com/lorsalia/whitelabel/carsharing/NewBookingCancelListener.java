/*
 * Click handler that only dismisses its CustomAlertDialog, used as the cancel button of the new
 * booking confirmation dialog.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class NewBookingCancelListener.
 * <p/>
 * Closes current dialog
 */
final class NewBookingCancelListener implements OnClickListener {
    final CustomAlertDialog dialog;

    NewBookingCancelListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
