/*
 * Click handler that dismisses its dialog and then opens ForgotPasswordActivity on top of the
 * current task.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorsalia.whitelabel.carsharing.activity.ForgotPasswordActivity;

/**
 * The Class ResetClickListener.
 * <p/>
 * Redirects user to ForgotPasswordActivity screen
 */
final class ResetClickListener implements OnClickListener {

    final CustomAlertDialog dialog;
    final Context context;

    ResetClickListener(CustomAlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent passwordResetIntent = new Intent(context, ForgotPasswordActivity.class);
        // No NEW_TASK flag is added, so the context passed in should be an Activity for this start
        // to work.
        context.startActivity(passwordResetIntent);
    }
}
