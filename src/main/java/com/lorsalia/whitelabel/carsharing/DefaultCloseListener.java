package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class DefaultCloseListener.
 * <p/>
 * Just closes the current dialog
 */
final class DefaultCloseListener implements OnClickListener {

    final CustomAlertDialog dialog;

    DefaultCloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Default Close action in DialogFactory.createErrorDialog when no listener is passed; it only
     * dismisses.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
