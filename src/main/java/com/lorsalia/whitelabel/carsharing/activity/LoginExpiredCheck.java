/*
 * Decides what happens after the splash screen. If the splash intent carries a LOGIN_EXPIRED
 * extra, it shows a session-expired dialog whose close button is handled by DialogDismissListener.
 * Otherwise it goes straight on through SplashActivity.routeAfterSplash.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class LoginExpiredCheck implements Runnable {

    final SplashActivity activity;

    LoginExpiredCheck(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getIntent().hasExtra("LOGIN_EXPIRED")) {
            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setWideButtons(true);
            dialog.setMessageResource(R.string.sessione_scaduta_msg);
            dialog.setTitle(R.string.sessione_scaduta_title);

            // The listener gets both this runnable and the dialog it closes.
            dialog.setPositiveButton(
                    R.string.button_close,
                    new DialogDismissListener(this, dialog));
            dialog.show();
        } else {
            activity.routeAfterSplash();
        }
    }

}
