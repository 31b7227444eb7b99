/*
 * Screen shown after a failed unlock retry, with three ways out and a blocked back button. A
 * highlighted header phrase starts the assistance flow through PickupConfermaRetryListener, which
 * leads to callAssistance and its phone call permission request. The go button shows a warning
 * toast and resets the task to the drawer. The end button opens the QR code cancellation screen on
 * top of this one.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;

public class PickupConfermaRetryActivity extends BaseCarsharingActivity {

    private void setupHeader() {
        final TextView upperText = (TextView) findViewById(R.id.pickup_conferma_retry_text_header);
        // Only the phrase "Calling assistance" inside the header text gets the main color and the
        // click listener; the rest of the header stays plain.
        SpanHelper.highlightText(upperText, "Calling assistance", getResources().getColor(R.color.main_color),new PickupConfermaRetryListener(this));
    }

    final void callAssistance() {
        AnalyticsUtil.getInstance().trackEvent("P2","call");
        CallPhonePermissions.requestCallPhonePermission(this, this);
    }

    private void showErrorToast() {
        Toast.makeText(this, R.string.pickup_conferma_toast_text, Toast.LENGTH_LONG).show();
    }

    private void goToDrawer() {
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed with a toast, so the user must pick one of the buttons to leave.
        Toast.makeText(this, R.string.cannot_cancel, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, since it
        // cannot be changed once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_conferma_retry);

        setupHeader();
    }

    public void onGoButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("P2","go");
        showErrorToast();
        goToDrawer();
    }

    /**
     * Logs "end" under "P2", then opens the QR cancellation screen without finishing this one, so
     * back from there lands here again.
     */
    public void onTerminateButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("P2","end");
        Intent intent = new Intent(this, PickupAnnullaQrCodeActivity.class);
        startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "pickupConfirmRetryUnlock";
    }
}
