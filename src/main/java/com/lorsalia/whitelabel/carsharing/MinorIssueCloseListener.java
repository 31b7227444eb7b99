/*
 * Click handler that only dismisses the CustomAlertDialog it holds, used as the default close
 * button of the minor issue dialog.
 */
package com.lorsalia.whitelabel.carsharing;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class MinorIssueCloseListener.
 * 
 * Closes the current dialog
 */
final class MinorIssueCloseListener implements OnClickListener {

    final CustomAlertDialog dialog;

    MinorIssueCloseListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
