/*
 * Click handler that places a call to the call-center number held in the app state and then
 * dismisses its dialog; ACTION_CALL dials directly, which needs the CALL_PHONE permission.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

/**
 * The Class CallCenterListener.
 * <p/>
 * Starts a call to the call center and closes the current dialog
 */
final class CallCenterListener implements OnClickListener {

    final Context context;
    final CustomAlertDialog dialog;

    CallCenterListener(Context context, CustomAlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Read from RentalAppState on each click rather than cached at construction.
        String phoneNumber = RentalAppState.getInstance(context).getContextApp().getCallCenterNumber();
        DebugLog.error(phoneNumber, phoneNumber);
        // Builds a telephone URI; for example, number 123 becomes tel:123.
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(callIntent);
        this.dialog.dismiss();
    }
}
