/*
 * Click handler that only dismisses the CustomAlertDialog it was built with, used for the CO2
 * alert dialog.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class Co2CloseListener.
 * <p/>
 * Closes the current dialog
 */
final class Co2CloseListener implements OnClickListener {

    final CustomAlertDialog dialog;

    Co2CloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
