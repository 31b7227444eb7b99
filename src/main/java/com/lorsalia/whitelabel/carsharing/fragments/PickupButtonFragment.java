/*
 * Fragment holding the pick-up button. A tap asks RentalService for the current rental state
 * through a PendingIntent tied to a PickupResultReceiver. The reply updates RentalAppState and
 * then opens PickupQrCodeActivity with the pickup type, or, if the pickup is already done, shows
 * an error dialog whose button restarts DrawerActivity. The service handles, the loading dialog
 * and a LocationFinder are all created in onCreateView, which the click handler relies on having
 * run, and onDestroy stops the finder's updates.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.PreferenceService;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.location.LocationFinder;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Map;

public class PickupButtonFragment extends Fragment {

    private Button pickUpButton;
    /**
     * pickupCode and pickupType arrive only through the constructor, and of the two only
     * pickupType is forwarded, as the PICKUP_TYPE extra.
     */
    private String pickupCode;
    private RentalAppState.ServiceType pickupType;
    private RentalAppState rentalManager;
    /**
     * Loading dialog created in onCreateView, handed to each PickupResultReceiver and dismissed by
     * notifySessionLost.
     */
    private LoadingDialog pickupHelper;
    private PreferenceService pickupNotifier;
    private RentalService pendingIntentSender;
    /**
     * Created in onCreateView with 500 as its second argument; onDestroy stops its updates if it
     * exists.
     */
    private LocationFinder locationProvider;

    public PickupButtonFragment(String pickupCode, RentalAppState.ServiceType pickupType) {
        this.pickupCode = pickupCode;
        this.pickupType = pickupType;
    }

    private void openPickupQrCode() {
        Intent i = new Intent(getActivity(), PickupQrCodeActivity.class);
        i.putExtra("PICKUP_TYPE", pickupType);
        startActivity(i);
    }

    /**
     * Package-private so OpenDrawerListener can call it from the error dialog.
     */
    final void openDrawer() {
        Intent i = new Intent(getActivity(), DrawerActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
        // DrawerActivity becomes the only activity and Back cannot return to the pickup screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView ever ran.
        if (locationProvider != null) {
            locationProvider.stopUpdates();
        }
    }

    public static PickupButtonFragment newInstance(String pickupCode, RentalAppState.ServiceType pickupType) {
        DebugLog.error("SONOPASSATO DA BUTTON FRAGMENT","******************************");
        // Creo un'istanza di questo pulsante. Niente di più e niente di meno.
        PickupButtonFragment fragment = new PickupButtonFragment(pickupCode, pickupType);
        return fragment;
    }

    class PickupClickListener implements View.OnClickListener {

        /**
         * Exposes the outer fragment so DismissAndFinishListener can reach its activity.
         */
        final PickupButtonFragment parentFragment = PickupButtonFragment.this;

        @Override
        public void onClick(View v) {

            AnalyticsUtil.getInstance().trackEvent("P2", "P2");

            // The receiver is built with the generic error title, the startup-error message and a
            // listener that finishes the hosting activity when clicked.
            View.OnClickListener errorListener = new DismissAndFinishListener(this);
            AuthorityResponseReceiver receiver =
                    new PickupResultReceiver(
                            R.string.alert_error_title,
                            R.string.splash_dialog_startup_error,
                            errorListener
                    );

            // The receiver gets the same LoadingDialog that notifySessionLost later dismisses.
            receiver.setListener(pickupHelper);

            PendingIntent pi = receiver.getPendingIntent(getActivity());
            // The reply arrives later through this PendingIntent and is handled in
            // PickupResultReceiver.handleResponse.
            pendingIntentSender.fetchRentalState(pi);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_pick_up_button, container, false);

        pickUpButton = (Button)root.findViewById(R.id.pickUpButton);
        // A click can only arrive after onCreateView returns, by which time the helpers set on the
        // following lines exist.
        pickUpButton.setOnClickListener(new PickupClickListener());
        locationProvider = new LocationFinder(getActivity(), 500);
        pickupHelper = new LoadingDialog(getActivity());
        pickupNotifier = PreferenceService.getInstance(getActivity().getApplicationContext());
        rentalManager = RentalAppState.getInstance(getActivity());
        pendingIntentSender = RentalService.getInstance(getActivity());

        Drawable pickupDrawable = getResources().getDrawable(R.drawable.ritira_auto);
        // The ritira_auto drawable is placed in the button's left slot at its intrinsic size.
        pickUpButton.setCompoundDrawablesWithIntrinsicBounds(pickupDrawable, null, null, null);

        return root;
    }

    class PickupResultReceiver extends SimpleDialogReceiver {

        /**
         * Exposes the outer fragment so OpenDrawerListener can call openDrawer.
         */
        final PickupButtonFragment parentFragment = PickupButtonFragment.this;

        public PickupResultReceiver(
            int title, int message, View.OnClickListener acceptListener) {
            super(title, message, acceptListener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {

            Bundle b = intent.getExtras();

            @SuppressWarnings("unchecked")
            Map<String, Object> rentalState = (Map<String, Object>)b.getSerializable("data");

            // The shared state is updated before isPickup is read, so the check reflects this
            // reply.
            rentalManager.updateState(rentalState);

            // When the pickup is already done, an error dialog with a drawer-restart button is
            // shown instead of the QR code screen.
            if (rentalManager.isPickup()) {
                // Il ritiro è già stato effettuato.
                View.OnClickListener alertListener = new OpenDrawerListener(this);
                CustomAlertDialog errorDialog =
                        (CustomAlertDialog) DialogFactory.createErrorDialog(
                                context,
                                R.string.alert_title_pickup_just_done, R.string.alert_message_pickup_just_done, alertListener
                        );
                errorDialog.show();
            } else {
                openPickupQrCode();
            }
        }

        @Override
        public void notifySessionLost() {
            // On session loss, closing the loading dialog is the only action taken.
            pickupHelper.dismiss();
        }
    }
}
