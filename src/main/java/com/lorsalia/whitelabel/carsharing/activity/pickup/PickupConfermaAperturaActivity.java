/*
 * Screen that asks the user to confirm the car unlocked after pickup; the back button is blocked.
 * The go button shows a warning toast and returns to the drawer on a fresh task. The retry button
 * starts RetryPickupTask for the session's pickup rental id, with a pending intent from a
 * RetryAlertDialog receiver that holds the loading dialog taken in onCreate. When that receiver
 * gets a response, it opens WaitActivity with the returned timeout, and WaitActivity then forwards
 * to PickupConfermaRetryActivity. onCreate must run before any retry, because it fills the loading
 * dialog field.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CallPhonePermissions;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.SpanHelper;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.RetryPickupTask;

public class PickupConfermaAperturaActivity extends BaseCarsharingActivity {

    /**
     * Set only in onCreate from getScreenTracker, and handed to each retry receiver so it can
     * drive the dialog while the task runs.
     */
    private LoadingDialog retryPickupData;

    private void setupBottomText() {

        TextView leftBottomText = (TextView) findViewById(R.id.pickup_conferma_unlock_text_bottom);

        // Html.fromHtml turns markup in the string resource into styled text before the phrase
        // highlight is applied.
        leftBottomText.setText(Html.fromHtml(getResources().getString(R.string.pickup_conferma_apertura_bottom)));

        // A tap on the highlighted phrase is handled by PickupConfermaAperturaAssistanceListener.
        SpanHelper.highlightText(leftBottomText, "Call assistance", getResources().getColor(R.color.main_color), new PickupConfermaAperturaAssistanceListener(this));
    }

    /**
     * Logs the "call" event under "P2", then asks for the phone call permission, passing this
     * activity for both arguments.
     */
    final void callAssistance() {
        AnalyticsUtil.getInstance().trackEvent("P2","call");
        CallPhonePermissions.requestCallPhonePermission(this, this);
    }

    final void retryPickup() {

        // The task reports back through this receiver's pending intent. handleResponse then waits
        // the timeout in the "data" extra and asks again, on the screen of a car still closed.
        AuthorityResponseReceiver r1 = new RetryAlertDialog(R.layout.alert_call_pickup_retry, R.string.alert_error_title, R.string.alert_message_problems_occurred, null, new PickupConfermaAperturaRetryListener(this));

        // The loading dialog is attached before getPendingIntent is called, so the receiver
        // already holds it when the pending intent is built.
        r1.setListener(retryPickupData);

        PendingIntent p1 = r1.getPendingIntent(this);

        RetryPickupTask task = new RetryPickupTask(carsharingSession.getPickupRentalId(), p1, this);

        task.doExecute();
    }


    private void showErrorToast() {
        Toast.makeText(this, R.string.pickup_conferma_toast_text, Toast.LENGTH_LONG).show();
    }

    private void goToDrawer() {
        Intent intent = new Intent(this, DrawerActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so the drawer is left alone
        // and back cannot return to the pickup screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only shows a toast and never leaves this screen.
        Toast.makeText(this, R.string.cannot_cancel, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_conferma_apertura);

        retryPickupData = getScreenTracker();
        setupBottomText();
    }

    public void onGoButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("P2","go");
        showErrorToast();
        goToDrawer();
    }

    public void onRetryButtonClick(View v) {
        AnalyticsUtil.getInstance().trackEvent("P2","retry");
        retryPickup();
    }

    /**
     * The confirmation id is ignored; a confirmed pickup just goes back to the drawer.
     */
    public void onPickupConfirmed(long confermaId) {
        goToDrawer();
    }

    @Override
    protected String getScreenName() {
        return "pickupConfirmUnlockCar";
    }

    private class RetryAlertDialog extends ExtendedDialogReceiver {
        public RetryAlertDialog(int layoutId, int titleId, int textId, View.OnClickListener right, View.OnClickListener left) {
            super(layoutId, titleId, textId, right, left);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // This expects "data" to hold a Long: the time (ms) the car takes to try again.
            Long timeout = (Long) intent.getSerializableExtra("data");
            // The Long travels as a Serializable extra and WaitActivity reads it back with
            // getLongExtra; the forward intent makes the wait screen open the retry screen when
            // the timer ends.
            startActivity(new Intent(context, WaitActivity.class).putExtra("timeout", timeout)
                    .putExtra("forwardIntent", new Intent(context, PickupConfermaRetryActivity.class)));
        }
    }
}
