/*
 * Drives the drop-off flow for an active rental through three parts: a button shown only while a
 * rental is active, a receiver for the server response, and a location check. When the response
 * leaves the session out of pickup mode, an error dialog leads back to the drawer. Otherwise
 * location updates start behind a checking-position indicator. handleDropoffLocation hands the
 * latitude, longitude and accuracy of a fix to DropoffInfoActivity. The location tracker and the
 * response receiver are released in onDestroy.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.ExtendedDialogReceiver;
import com.lorsalia.whitelabel.carsharing.service.FeedbackService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Drop-off button screen. session, locationTracker and loadingIndicator are set only once onCreateView
 * builds the view, so they are null before that.
 */
public class DropoffFragment extends android.support.v4.app.Fragment {
    private FeedbackService alertManager;
    /**
     * Receiver built in handleDropoffLocation, which onDestroy unregisters if it is still
     * registered.
     */
    private DropoffInfoAlert alertDialog;
    private RentalAppState session;
    /**
     * Set only by the one-argument constructor; the framework's empty constructor leaves it null.
     */
    private String sessionKey;
    LocationFinder locationTracker;
    LoadingDialog loadingIndicator;
    private Button dropOffButton;

    /**
     * Reads session, so it must run after onCreateView, which onResume does. GONE also removes the
     * button's space from the layout.
     */
    private void updateButtonVisibility() {
        if (this.session.hasActiveRental()) {
            this.dropOffButton.setVisibility(View.VISIBLE);
        } else {
            this.dropOffButton.setVisibility(View.GONE);
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the task's back stack, so DrawerActivity becomes
     * its root and Back does not return here.
     */
    final void openDrawer() {
        Intent intent = new Intent(getActivity(), DrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only if it was built and is still registered. The tracker
        // is null-checked because it exists only after onCreateView.
        AuthorityResponseReceiver authorityResponseReceiver = this.alertDialog;
        if (authorityResponseReceiver != null && authorityResponseReceiver.isRegistered()) {
            authorityResponseReceiver.unregister(getActivity());
        }
        if (this.locationTracker != null) {
            this.locationTracker.stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtonVisibility();
    }

    /**
     * Needs locationTracker and loadingIndicator from onCreateView.
     */
    protected void startLocationUpdates() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        FragmentLocationListener fragmentLocationListener = new FragmentLocationListener(this, activity);
        // The indicator is shown before locating starts, so it is already visible when the
        // listener is called.
        this.loadingIndicator.showCheckingPosition();
        this.locationTracker.startLocating(fragmentLocationListener);
    }

    /**
     * Also called by LocationRetryClickListener with the same Location. Each call builds a new
     * DropoffInfoAlert with a retry listener and the loading indicator, then opens
     * DropoffInfoActivity.
     */
    void handleDropoffLocation(Location location) {
        this.alertDialog = new DropoffInfoAlert(R.layout.alert_call_assistance, R.string.VERIFY_DROPOFF_FAILED, R.string.alert_error_text, null, new LocationRetryClickListener(this, location));
        this.alertDialog.setListener(this.loadingIndicator);
        Map<String, Integer> errorsReplacer = new HashMap<>();
        errorsReplacer.put("MOTORE_ACCESO", Integer.valueOf(R.string.MOTORE_ACCESO));
        errorsReplacer.put("VEICOLO_LONTANO_DA_DEPOSITO", Integer.valueOf(R.string.VEICOLO_LONTANO_DA_DEPOSITO_DROP_OFF));
        errorsReplacer.put("UTILIZZATORE_LONTANO_DA_VEICOLO", Integer.valueOf(R.string.UTILIZZATORE_LONTANO_DA_VEICOLO));
        errorsReplacer.put("FUORI_ORARIO_DEPOSITO", Integer.valueOf(R.string.DROP_OFF_OUT_OF_TIME));
        Map<String, Pair<String, String>> analytics = new HashMap<>();
        analytics.put("OK", new Pair<>("dropOff", "inDeposit"));
        analytics.put("VEICOLO_LONTANO_DA_DEPOSITO", new Pair<>("dropOff", "outDeposit"));
        analytics.put("KO", new Pair<>("dropOff", "ko"));
        // Boxed Double values select putExtra's Serializable overload, so the extras hold Double
        // objects, while accuracy goes in as a primitive float.
        Double doubleValue = location.getLatitude();
        Double doubleValue2 = location.getLongitude();
        float accuracyValue = location.getAccuracy();
        Intent intent = new Intent(getActivity(), DropoffInfoActivity.class);
        intent.putExtra("lat", doubleValue);
        intent.putExtra("lon", doubleValue2);
        intent.putExtra("accuracy", accuracyValue);
        startActivity(intent);
    }

    public DropoffFragment() {
    }

    public DropoffFragment(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public static DropoffFragment newInstance(String str) {
        DropoffFragment pickupFragment = new DropoffFragment(str);
        return pickupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_drop_off_button, viewGroup, false);
        dropOffButton = (Button) view.findViewById(R.id.drop_off_button);
        dropOffButton.setOnClickListener(new DropoffButtonClickListener(this));
        Drawable bannerPicture = getResources().getDrawable(R.drawable.consegna_auto);
        // The drawable is placed left of the label, at its own intrinsic size.
        dropOffButton.setCompoundDrawablesWithIntrinsicBounds(bannerPicture, null, null, null);
        session = RentalAppState.getInstance(getActivity());
        this.alertManager = FeedbackService.getInstance(getActivity());
        this.locationTracker = new LocationFinder(getActivity(), 500.0f);
        this.loadingIndicator = new LoadingDialog(getActivity());
        return view;
    }

    /**
     * Handles the drop-off server response. As an inner class it reads the outer fragment's
     * session and loadingIndicator directly.
     */
    class DropoffResultReceiver extends SimpleDialogReceiver {
        // Outer fragment, reached by the alert's click listener
        final DropoffFragment dropoffFragment = DropoffFragment.this;

        public DropoffResultReceiver(int messageId, int titleId, View.OnClickListener onClickListener) {
            super(messageId, titleId, onClickListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // Expects a Serializable map under the "data" extra, and missing extras throw here.
            // updateState runs first so that isPickup reflects the new response.
            Map<String, Object> data = (Map<String, Object>) intent.getExtras().getSerializable("data");
            session.updateState(data);
            // Out of pickup mode, the just-done error dialog is shown, and its click opens the
            // drawer. In pickup mode, the position check begins.
            if (!session.isPickup()) {
                DialogFactory.createErrorDialog(context,
                        R.string.alert_title_dropoff_just_done,
                        R.string.alert_message_dropoff_just_done,
                        new DropoffAlertClickListener(this)).show();
            } else {
                startLocationUpdates();
            }
        }

        @Override
        public void notifySessionLost() {
            // Only hides the loading indicator, so it needs onCreateView to have set it.
            loadingIndicator.dismiss();
        }
    }

    /**
     * Response receiver for the drop-off check. Its error path opens DropoffInfoActivity instead
     * of showing a dialog.
     */
    private class DropoffInfoAlert extends ExtendedDialogReceiver {
        public DropoffInfoAlert(int layoutId, int titleId, int messageId, View.OnClickListener listener, View.OnClickListener otherListener) {
            super(layoutId, titleId, messageId, listener, otherListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            DebugLog.debug("CarSharing", "Passo la palla alla DropoffInfoActivity");
            // This intent carries no extras, unlike the one built in handleDropoffLocation.
            Intent activityIntent = new Intent(context, DropoffInfoActivity.class);
            DropoffFragment.this.startActivity(activityIntent);
        }
    }
}
