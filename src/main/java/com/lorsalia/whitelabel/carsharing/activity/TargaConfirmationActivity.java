/*
 * Abstract base for screens that confirm a vehicle plate. onCreate removes the title bar, sets the
 * shared confirmation layout and stores the screen tracker. Subclasses call
 * createConfirmationIntent to get a pending intent tied to the plate, whose receiver is a
 * ConfirmationCallback. An error response logs a failed confirm event and shows the error dialog
 * with the given texts and buttons; a success logs a successful one and passes the response to
 * onPlateConfirmed.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;

import java.util.Map;

public abstract class TargaConfirmationActivity extends BaseCarsharingActivity {
    protected TextView plateTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Remove the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before this call, because Android throws once content has
        // been added.
        setContentView(R.layout.activity_conferma_targa);
        screenTracker = getScreenTracker();

    }

    protected PendingIntent createConfirmationIntent(String plate, int title, int message, int buttonRes, Map<String, Integer> errorCodesDict, final Map<String, Pair<String, String>> messagesDict, final View.OnClickListener positiveButtonClick, final View.OnClickListener negativeButtonClick) {
        AuthorityResponseReceiver receiver = new ConfirmationCallback(title, message, buttonRes, positiveButtonClick, negativeButtonClick);
        // Null maps are skipped. The session's error code dictionary is applied after the caller's
        // error code map.
        if(errorCodesDict != null) {
            receiver.setErrorCodeMap(errorCodesDict);
        }
        if(carsharingSession.getErrorCodesDictionary() != null) {
            receiver.setErrorCodes(carsharingSession.getErrorCodesDictionary());
        }
        if(messagesDict != null) {
            receiver.setMessages(messagesDict);
        }
        receiver.setListener(this.screenTracker);
        return receiver.getPendingIntentFor(this, plate);
    }

    public void onCancelButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("Q1", "cancel");
        finish();
    }

    protected abstract void onPlateConfirmed(Intent response);

    private class ConfirmationCallback extends ExtendedDialogReceiver {
        public ConfirmationCallback(int title, int message, int buttonRes, View.OnClickListener positiveButtonClick, View.OnClickListener negativeButtonClick) {
            super(title, message, buttonRes, positiveButtonClick, negativeButtonClick);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // The third argument marks the outcome: 0 here for an error, 1 below for a
            // confirmation.
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 0);
            super.showErrorDialog(context, intent);
        }

        @Override
        public void handleResponse(Context context, Intent response) {
            AnalyticsUtil.getInstance().trackEvent("Q1", "confirm", 1);
            onPlateConfirmed(response);
        }
    }
}
