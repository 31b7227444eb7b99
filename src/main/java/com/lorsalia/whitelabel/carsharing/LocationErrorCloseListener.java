/*
 * Click handler that only dismisses the CustomAlertDialog it was given, used as the default close
 * button of the location error dialog.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class LocationErrorCloseListener.
 * 
 * Closes the current dialog
 */
final class LocationErrorCloseListener implements OnClickListener {

    final CustomAlertDialog dialog;

    LocationErrorCloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
