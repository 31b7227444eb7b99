package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Booking button on the map: outside booking mode it shows the booking buttons, otherwise it
 * starts the flow for the active service type.
 */
class ActionButtonClick implements View.OnClickListener {

    final BookingMapFragment fragment;

    ActionButtonClick(final BookingMapFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onClick(View v) {

        if (!RentalAppState.isNetworkAvailable(this.fragment.getContext())) {
            this.fragment.setBookingButtons(true);
        } else {
            // Refreshing stops before either flow starts and is not resumed here, even when the
            // rental task throws.
            this.fragment.refreshHelper.showLoading();
            // valueOf throws if the active view name matches no ServiceType constant; constants
            // without a case do nothing.
            switch (RentalAppState.ServiceType.valueOf(this.fragment.appState.getActiveAppView())) {
                case ONDEMAND_CAR:

                    PendingIntent intent =  this.fragment.bookingResultReceiver.getPendingIntent(this.fragment.getActivity());
                    // Maps server error codes to local message resources used by the rental status
                    // receiver.
                    final Map<String, Integer> errors = new HashMap<>();
                    errors.put("NOT_PLUGGED_IN", R.string.dropoff_vehicle_plug);
                    errors.put("USER_FAR_AWAY_FROM_VEHICLE", R.string.pickup_error_vehicle_too_far);
                    errors.put("VEHICLE_NOT_CORRESPONDING", R.string.pickup_error_message_targa);
                    errors.put("VEHICLE_NOT_AVAILABLE", R.string.pickup_error_message);
                    errors.put("MISSING_PAYMENT_DATA", R.string.pickup_error_payment);
                    errors.put("USER_NOT_AUTHORIZED", R.string.pickup_error_authorization);
                    errors.put("INSOLVENT_USER", R.string.alert_text_notification_insolvent_message);

                    this.fragment.rentalStatusReceiver.setErrorCodeMap(errors);
                    // The dictionary is passed only when present, so a null one leaves the
                    // receiver's codes unchanged.
                    if (this.fragment.appState.getErrorCodesDictionary() != null) {
                        this.fragment.rentalStatusReceiver.setErrorCodes(this.fragment.appState.getErrorCodesDictionary());
                    }
                    // Any exception while building or running the task is logged and hides the
                    // loading indicator.
                    try {
                        this.fragment.rentalTask = new RentalTask(
                                intent,
                                this.fragment.getActivity(),
                                RentalAppState.RentalState.PRE_PICKUP.toString(),
                                this.fragment.vehicleLocation(this.fragment.appState.getVehicle()),
                                this.fragment.appState.getVehicle().getPlate(),
                                false);

                        this.fragment.rentalTask.execute(intent);

                    } catch (Exception e) {

                        DebugLog.error("***", e.getMessage());
                        fragment.hideLoading();
                    }
                    break;
                case BOOKING_CAR:

                    final Intent createBookIntent = new Intent(this.fragment.getActivity(), CreateBookingActivity.class);

                    final Bundle args = new Bundle();
                    // The selected parking lot travels as a serializable extra under
                    // DEPOSITO_FROM_MAP.
                    args.putSerializable("DEPOSITO_FROM_MAP", this.fragment.currentParkingLot);
                    createBookIntent.putExtras(args);
                    // With no attached activity the booking screen is not opened.
                    if (this.fragment.getActivity() != null)
                        this.fragment.getActivity().startActivityForResult(createBookIntent, 50);

                    break;
            }
        }
    }
}
