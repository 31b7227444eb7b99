/*
 * Click handler that only dismisses the CustomAlertDialog passed to its constructor, used as the
 * default close button of titled message dialogs.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class DialogCloseListener.
 * 
 * Closes the given dialog
 */
final class DialogCloseListener implements OnClickListener {

    final CustomAlertDialog dialog;

    DialogCloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
