package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The Class CallAssistanceErrorListener.
 * <p/>
 * Cancels current dialog and requests a call to assistance
 */
final class CallAssistanceErrorListener implements OnClickListener {

    final CustomAlertDialog dialog;
    final Context context;

    CallAssistanceErrorListener(CustomAlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // cancel rather than dismiss, so the dialog's cancel listener also runs. The call
        // permission request is then made with null as its second argument.
        this.dialog.cancel();
        CallPhonePermissions.requestCallPhonePermission(context, null);
    }
}
