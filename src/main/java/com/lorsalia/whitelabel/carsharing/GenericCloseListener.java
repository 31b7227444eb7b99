/*
 * Click handler that only dismisses the CustomAlertDialog it holds, used as the default close
 * action of plain message dialogs.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class GenericCloseListener.
 * <p/>
 * Closes current dialog
 */
final class GenericCloseListener implements OnClickListener {
    final CustomAlertDialog dialog;

    GenericCloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
