/*
 * Builds and checks a parking-lot booking form, then passes the chosen values as Intent extras to
 * the PickupBookingWebview activity. onCreateView inflates the layout, fills both date fields with
 * a default slot that starts at the next quarter hour, and calls loadBookingData. That method
 * picks the active AppView, filters the parking lots by it and runs the init methods that show,
 * hide and fill each row. Tapping a date field opens DateTimePickerFragment, whose callbacks write
 * the chosen text back. onPickUp, the PickUpButtonFragment callback, checks dates, duration and
 * vehicle type, may first ask for a car pooling refuse reason, and then starts the web view with
 * buildWebviewIntent.
 */
package com.lorsalia.whitelabel.carsharing.fragments.booking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupBookingWebview;
import com.lorsalia.whitelabel.carsharing.fragments.DateTimePickerFragment;
import com.lorsalia.whitelabel.carsharing.fragments.PickUpButtonFragment;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.DisplayFlags;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.model.b2b_model.CarPoolingConf;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Booking form for a parking lot: pick-up/drop-off areas, dates, vehicle type, ZTL and car pooling options.
 */
public class ParkingLotBookingFragment extends Fragment implements DateTimePickerFragment.OnDateTimeSelectedListener, PickUpButtonFragment.OnPickUpListener, DateTimePickerFragment.DateTimeDialogListener {

    /**
     * Reference time for nextDayPrefix; updateDateFields resets it to the current instant each
     * time the default dates are rebuilt.
     */
    private DateTime dateTime = new DateTime();

    EditText pickupDateField;
    EditText dropoffDateField;
    private Spinner pickupAreaSpinner;
    Spinner dropoffAreaSpinner;
    private Spinner vehicleSpinner;
    private CheckBox ztlCheckBox;
    private Spinner intermediateAreaSpinner;
    private CheckBox carPoolingCheckBox;
    Spinner seatsSpinner;

    /**
     * Set from the PARKINGLOT_FROM_MAP argument in onStart and onPickUp; the booking extras are
     * read from the spinners, not from this field.
     */
    private ParkingLot selectedParkingLot;


    private boolean showVehicleType;
    private boolean destinationSelectionEnabled;
    /**
     * A boxed Boolean that stays null until loadBookingData finds an AppView; initDropoffArea
     * treats null the same as true.
     */
    private Boolean showParkingLotEnd;
    private boolean showIntermediateDestination;

    private View rootView;
    private RentalAppState session;
    /**
     * Built in loadBookingData only when the error codes dictionary holds car pooling refuse
     * reasons; otherwise it keeps its earlier value, which starts as null.
     */
    private ArrayAdapter<ErrorCodeValuePair> refuseReasonsAdapter;
    private TextView dropoffAreaLabel;

    /**
     * Parking lots whose service type matches the active AppView name; the pickup and dropoff
     * adapters share this list, so one index points to the same lot in both spinners.
     */
    List<ParkingLot> parkingLots;
    /**
     * Cleared on every loadBookingData call and after each booking attempt in the refuse branch of
     * onPickUp; buildWebviewIntent sends its code only while it is non-null.
     */
    ErrorCodeValuePair selectedRefuseReason;

    protected ImageView closeButton;
    private DisplayFlags displayFlags;
    private AppView appView;

    /**
     * Read only inside the onPickUp condition, where it is combined with the same car pooling
     * checks as the first clause.
     */
    boolean refuseConfirmed = false;


    private void initIntermediateArea(View v) {
        intermediateAreaSpinner = (Spinner) v.findViewById(R.id.bC_sp_intermediateArea);

        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_intermediate);
        // Hides the whole intermediate row when the AppView does not ask for it, and then leaves
        // the spinner without an adapter.
        if (!showIntermediateDestination) {
            rL.setVisibility(View.GONE);
        } else {
            rL.setVisibility(View.VISIBLE);

            // Create an ArrayAdapter using the destinations and a custom spinner layout
            ArrayAdapter<Destinazioni> adapter = new ArrayAdapter<Destinazioni>(session.getContext(), R.layout.spinner_custom_item, session.getDestinations());
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            intermediateAreaSpinner.setAdapter(adapter);
            // Removes the default spinner background so the custom item layout is drawn alone; the
            // other spinners repeat this step.
            intermediateAreaSpinner.setBackground(null);
        }
    }

    private void initPickupArea(View v) {
        pickupAreaSpinner = (Spinner) v.findViewById(R.id.bC_sp_pickupArea);
        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_pickupArea);
        // The pickup row depends on the AppView flag read directly here, unlike the dropoff row,
        // which also uses the cached showParkingLotEnd.
        if (!appView.getViewParameters().isShowParkingLotStart()) {
            rL.setVisibility(View.GONE);
        } else {
            rL.setVisibility(View.VISIBLE);
            // Create an ArrayAdapter using the parking lots and a custom spinner layout
            ArrayAdapter<ParkingLot> adapter = new ArrayAdapter<ParkingLot>(session.getContext(), R.layout.spinner_custom_item, parkingLots);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            pickupAreaSpinner.setAdapter(adapter);

            pickupAreaSpinner.setBackground(null);

            // The listener gets this fragment so that a choice in the pickup spinner can act back
            // on the form.
            pickupAreaSpinner.setOnItemSelectedListener(new ParkingLotSelectionListener(this));
        }
    }

    private void initPickupDate(View v) {
        pickupDateField = (EditText) v.findViewById(R.id.bC_et_pickupDate);
        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_pickupDate);
        if (!appView.getViewParameters().isShowDateTimeStart()) {
            rL.setVisibility(View.GONE);
        } else {
            // Not focusable, so a tap runs the click listener and opens the picker instead of the
            // soft keyboard.
            pickupDateField.setFocusable(false);
            rL.setVisibility(View.VISIBLE);
            pickupDateField.setOnClickListener(new PickupDateClickListener(this));
        }
    }

    /**
     * Called after initCarPooling, so the adapter is set on a spinner whose enabled state has
     * already been chosen from the car pooling configuration.
     */
    private void initSeats(View v) {
        seatsSpinner = (Spinner) v.findViewById(R.id.bC_sp_seats);
        // Create an ArrayAdapter using the string array and a custom spinner layout
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(session.getContext(), R.array.seats_count_array, R.layout.spinner_custom_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        seatsSpinner.setAdapter(adapter);
        seatsSpinner.setBackground(null);
    }

    /**
     * Creates the fragment with no arguments; callers that need the map-selected lot must set the
     * PARKINGLOT_FROM_MAP argument themselves.
     */
    public static ParkingLotBookingFragment newInstance() {
        ParkingLotBookingFragment fragment = new ParkingLotBookingFragment();
        return fragment;
    }

    private void initCarPooling(View v) {
        TextView tV_share = (TextView) v.findViewById(R.id.bC_tV_share);
        carPoolingCheckBox = (CheckBox) v.findViewById(R.id.bC_chb_share);

        // With no car pooling configuration, the visibility and checked state stay as the layout
        // defines them; only the listener below is attached.
        if (displayFlags.getCarPoolingConf() != null) {
            CarPoolingConf.State carPoolingState = displayFlags.getCarPoolingConf().getState();

            // DISABLED hides the label, the checkbox and the seats row together; every other state
            // shows all three.
            if (carPoolingState.equals(CarPoolingConf.State.DISABLED)) {
                tV_share.setVisibility(View.GONE);
                carPoolingCheckBox.setVisibility(View.GONE);
                ((RelativeLayout) v.findViewById(R.id.bc_rL_seats)).setVisibility(View.GONE);
            } else {
                tV_share.setVisibility(View.VISIBLE);
                carPoolingCheckBox.setVisibility(View.VISIBLE);
                ((RelativeLayout) v.findViewById(R.id.bc_rL_seats)).setVisibility(View.VISIBLE);
            }

            // Only ENABLED_DEFAULT_YES starts checked with the seats spinner enabled; every other
            // state starts unchecked with seats disabled. onPickUp later asks for a refuse reason
            // when this default is unchecked.
            if (carPoolingState.equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) {
                carPoolingCheckBox.setChecked(Boolean.TRUE);
                seatsSpinner.setEnabled(Boolean.TRUE);
            } else {
                carPoolingCheckBox.setChecked(Boolean.FALSE);
                seatsSpinner.setEnabled(Boolean.FALSE);
            }
        }

        // Attached whether or not a configuration exists, so checkbox changes are always passed to
        // this fragment.
        carPoolingCheckBox.setOnCheckedChangeListener(new OptionCheckedListener(this));
    }

    private void initVehicleType(View v) {
        vehicleSpinner = (Spinner) v.findViewById(R.id.bC_sp_vehicle);
        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_vehicle);
        if (!showVehicleType) {
            rL.setVisibility(View.GONE);
        } else {
            rL.setVisibility(View.VISIBLE);
            // Create an ArrayAdapter using the vehicle types and a custom spinner layout
            ArrayList<VehicleType> vehicleTypes = new ArrayList<VehicleType>();
            // A placeholder entry at index 0; buildWebviewIntent sends a vehicle type only for
            // positions above 0, and onPickUp rejects this entry's text when vehicle selection is
            // not optional.
            vehicleTypes.add(0, new VehicleType(getString(R.string.all_vehicles)));
            vehicleTypes.addAll(session.getVehicleTypes());
            ArrayAdapter<VehicleType> adapter = new ArrayAdapter<VehicleType>(session.getContext(), R.layout.spinner_custom_item, vehicleTypes);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            vehicleSpinner.setAdapter(adapter);
            vehicleSpinner.setBackground(null);
        }
    }

    /**
     * Shows a confirm/cancel dialog listing refuseReasonsAdapter; both button listeners get this
     * fragment and the dialog, so they can record the user's choice and close it.
     */
    private Dialog showRefuseDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());

        alertDialog.setTitle(getString(R.string.car_pooling_refuse));
        alertDialog.setMessage(R.string.car_pooling_refuse_question);

        alertDialog.setPositiveButton(R.string.label_new_booking_confirm, new RefuseReasonConfirmListener(this, alertDialog));
        alertDialog.setNegativeButton(R.string.label_new_booking_cancel, new RefuseReasonCancelListener(this, alertDialog));

        alertDialog.setAdapter(refuseReasonsAdapter);
        alertDialog.show();
        // Always returns null; the dialog is shown here and not handed back to the caller.
        return null;
    }

    private void initZtl(View v) {
        TextView tV_ztl = (TextView) v.findViewById(R.id.bC_tV_ztl);
        ztlCheckBox = (CheckBox) v.findViewById(R.id.bC_chb_ztl);

        // The ZTL label and checkbox are shown or hidden together; buildWebviewIntent sends the
        // checkbox state either way.
        if (!displayFlags.getShowZtlOption()) {
            tV_ztl.setVisibility(View.GONE);
            ztlCheckBox.setVisibility(View.GONE);
        } else {
            tV_ztl.setVisibility(View.VISIBLE);
            ztlCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the day after dateTime as day/month with two digits each. Joda's plusDays carries
     * over month and year, so the last day of December gives "01/01".
     */
    private String nextDayPrefix() {
        DateTime nextDate = dateTime.plusDays(1);
        return DateUtils.padTwoDigits(nextDate.getDayOfMonth()) + "/" + DateUtils.padTwoDigits(nextDate.getMonthOfYear());
    }

    /**
     * The field text uses the pattern "dd/MM HH:mm" with no year; onPickUp and onDateTimeSelected
     * add the current year before parsing.
     */
    private void updateDateFields() {
        //set date fields to reflect empty booking form
        //start at the next quarter hour
        dateTime = new DateTime();
        // The variable named month holds the day of month and day holds the month, so the strings
        // below read day/month, the same order nextDayPrefix uses.
        String day = DateUtils.padTwoDigits(dateTime.getMonthOfYear());
        String month = DateUtils.padTwoDigits(dateTime.getDayOfMonth());
        int hour = LocalTime.now().getHourOfDay();
        int minute = LocalTime.now().getMinuteOfHour();

        // minute / 15 is integer division, so this rounds down to the quarter hour before the
        // round call. For minute 37: 37 / 15 = 2, times 15 = 30, and minToUse becomes 45.
        int date = Math.round(minute / 15) * 15;
        int minToUse = date + 15;


        // At 60 the start moves to the next full hour. Example at 14:50: start "dd/MM 15:00", end
        // "dd/MM 16:00", a one-hour slot.
        if (minToUse == 60) {
            String toUseStart;
            String toUseEnd = "";
            // At 23:45 or later, both ends fall on the next day: start 00:00 and end 01:00.
            if (hour == 23) {
                String nextDay = nextDayPrefix();
                toUseStart = nextDay + " " + DateUtils.padTwoDigits(0) + ":" + "00";
                toUseEnd = nextDay + " " + DateUtils.padTwoDigits(1) + ":00";
            } else {
                toUseStart = month + "/" + day + " " + DateUtils.padTwoDigits(hour + 1) + ":" + "00";
                // From 22:45 to 22:59 the start is 23:00 today and the end is midnight, so the end
                // takes the next day's prefix.
                if (hour < 22) {
                    toUseEnd = month + "/" + day + " " + DateUtils.padTwoDigits(hour + 2) + ":00";
                } else {
                    toUseEnd = nextDayPrefix() + " " + DateUtils.padTwoDigits(0) + ":00";
                }
            }

            pickupDateField.setText(toUseStart);
            dropoffDateField.setText(toUseEnd);
        } else {
            // minToUse is 15, 30 or 45 here, always two digits, so it needs no padding. At 09:05
            // the start is "dd/MM 09:15".
            String toUseStart = month + "/" + day + " " + DateUtils.padTwoDigits(hour) + ":" + minToUse;
            String toUseEnd;


            // From 23:00 to 23:44 the end at hour + 1 falls past midnight, so it uses the next
            // day's prefix at 00 with the same minutes. At 23:20 the start is 23:30 and the end is
            // 00:30 on the next day.
            if (hour == 23) {
                String nextDay = month + "/" + day + " " + DateUtils.padTwoDigits(0) + ":" + minToUse;
                toUseEnd = nextDayPrefix() + " " + DateUtils.padTwoDigits(0) + ":" + minToUse;


            } else {
                // The default slot always lasts one hour, ending at the same quarter of the next
                // hour.
                toUseEnd = month + "/" + day + " " + DateUtils.padTwoDigits(hour + 1) + ":" + minToUse;
            }

            pickupDateField.setText(toUseStart);
            dropoffDateField.setText(toUseEnd);
        }

    }


    @Override
    public void onStart() {
        Bundle bundle = getArguments();
        // A lot passed from the map switches the header title and preselects that lot in the
        // dropoff spinner, but only once the spinner exists, which needs loadBookingData to have
        // found an AppView.
        if (bundle != null && bundle.getSerializable("PARKINGLOT_FROM_MAP") != null && getActivity() != null) {
            TextView titleTxtView = (TextView) getActivity().findViewById(R.id.bookingCar_parkingLot_header_title);
            titleTxtView.setText(R.string.fragment_booking_header_title);

            selectedParkingLot = (ParkingLot) bundle.getSerializable("PARKINGLOT_FROM_MAP");
            // The position comes from indexOf on the filtered parkingLots list, so it depends on
            // ParkingLot equality and on the lot sharing the active AppView's service type.
            if (dropoffAreaSpinner != null)
                this.dropoffAreaSpinner.setSelection(parkingLots.indexOf(selectedParkingLot));
        } else if (bundle != null) {
            bundle.getSerializable("PARKINGLOT_FROM_ACTIVITY");
        }

        super.onStart();
    }

    /**
     * Hides the fragment held in the booking_car_parkinglot_fragment container and resets the
     * dates, so the form shows fresh defaults when it is shown again.
     */
    public void closeParkingLotFragment(){
        if (getActivity() != null) {
            android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (fragmentManager != null) {
                ft.hide(fragmentManager.findFragmentById(R.id.booking_car_parkinglot_fragment));
                ft.commit();
            }

            // Runs even if the hide transaction was not committed, as long as the activity is
            // attached.
            updateDateFields();
        }
    }

    /**
     * Rebuilds the whole form. Called from onCreateView after both date fields have defaults; it
     * can also be called again to reload state from the session.
     */
    public void loadBookingData() {
        List<ErrorCodeValuePair> refuseReasons = null;

        this.selectedRefuseReason = null;

        // Every link of the dictionary chain is checked, so a missing dictionary or language block
        // just leaves the refuse reasons unset.
        if (session != null && session.getErrorCodesDictionary() != null && session.getErrorCodesDictionary().getCodesIta() != null
                && session.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons() != null) {
            refuseReasons = session.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons();
        }

        if (refuseReasons != null) {
            refuseReasonsAdapter = new ArrayAdapter<ErrorCodeValuePair>(getActivity(), R.layout.spinner_custom_item, refuseReasons);
            refuseReasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }


        //Get active App View
        for (AppView appView2 : session.getAppViews()) {
            // Matches the active view name case-insensitively; the last match wins, and appView is
            // not cleared first, so with no match a value from an earlier call stays.
            if (appView2.getName().equalsIgnoreCase(session.getActiveAppView())) {
                appView = appView2;
            }
        }
        // A fresh list on each call; only lots whose service type equals the active AppView name
        // are kept, and the list stays empty when no AppView was found.
        parkingLots = new ArrayList<ParkingLot>();

        for (ParkingLot parkingLot : session.getParkingLots()) {
            if (appView != null && parkingLot.getServiceType().equalsIgnoreCase(appView.getName())) {
                parkingLots.add(parkingLot);
            }
        }
        initCloseButton(rootView);
        // Must be read before initDropoffArea, which uses it to enable or disable the dropoff
        // spinner.
        destinationSelectionEnabled = RentalAppState.getInstance(getContext()).getContextApp().getDisplaySettings().getDestinationSelectionEnabled();

        // The view parameters are cached before the init methods run because initDropoffArea,
        // initVehicleType and initIntermediateArea read these fields. Without an AppView, none of
        // these rows is set up and their spinners stay null.
        if (appView != null) {
            showParkingLotEnd = appView.getViewParameters().isShowParkingLotEnd();
            showIntermediateDestination = appView.getViewParameters().isShowIntermediateDestination();
            showVehicleType = appView.getViewParameters().isShowVehicleTypeSelection();
            // Dropoff is set up before pickup. Both build adapters over the same parkingLots list,
            // which keeps their positions aligned for selectParkingLot.
            initDropoffArea(rootView);
            initPickupArea(rootView);
            initPickupDate(rootView);
            initDropoffDate(rootView);
            initVehicleType(rootView);
            initIntermediateArea(rootView);
        }

        initZtl(rootView);
        // Looked up before initCarPooling because that method enables or disables the seats
        // spinner; initSeats then sets its adapter.
        seatsSpinner = (Spinner) rootView.findViewById(R.id.bC_sp_seats);
        initCarPooling(rootView);
        initSeats(rootView);
        if (getActivity() != null) {
            // Places a new PickUpButtonFragment in the search_booking_button container under the
            // tag "buttonFragment", replacing any earlier one on a reload.
            android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.search_booking_button, PickUpButtonFragment.newInstance(""), "buttonFragment");
            ft.commit();
        }
    }

    /**
     * Also called lazily from selectParkingLot when the spinner does not exist yet, so it must
     * work with whatever appView and flags are set at that time.
     */
    private void initDropoffArea(View v) {
        dropoffAreaSpinner = (Spinner) v.findViewById(R.id.bC_sp_dropoffArea);
        dropoffAreaLabel = (TextView) v.findViewById(R.id.bC_tV_dropoffArea);
        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_dropoffArea);

        // Container visibility follows the AppView flag directly. A null appView hides the row,
        // yet the spinner is still created and filled below.
        if (appView == null || !appView.getViewParameters().isShowParkingLotEnd()) {
            rL.setVisibility(View.GONE);
        } else {
            rL.setVisibility(View.VISIBLE);
        }

        // Create an ArrayAdapter using the parking lots and a custom spinner layout
        ArrayAdapter<ParkingLot> adapter = new ArrayAdapter<ParkingLot>(session.getContext(), R.layout.spinner_custom_item, parkingLots);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Null or true keeps the spinner shown, enabled only if destination selection is enabled
        // in the display settings; false hides both the spinner and its label.
        if (showParkingLotEnd == null || showParkingLotEnd || "".equals(showParkingLotEnd)) {
            if (destinationSelectionEnabled) {
                dropoffAreaSpinner.setEnabled(true);
            } else {
                dropoffAreaSpinner.setEnabled(false);
            }
        } else {
            dropoffAreaSpinner.setVisibility(View.GONE);
            dropoffAreaLabel.setVisibility(View.GONE);
        }

        // Apply the adapter to the spinner
        dropoffAreaSpinner.setAdapter(adapter);
        dropoffAreaSpinner.setBackground(null);
    }

    /**
     * Like initPickupDate: when the AppView hides the end date, the field keeps the default text
     * written by updateDateFields and is still validated in onPickUp.
     */
    private void initDropoffDate(View v) {
        dropoffDateField = (EditText) v.findViewById(R.id.bC_et_dropoffDate);
        RelativeLayout rL = (RelativeLayout) v.findViewById(R.id.bc_rL_dropoffDate);
        if (!appView.getViewParameters().isShowDateTimeEnd()) {
            rL.setVisibility(View.GONE);
        } else {
            rL.setVisibility(View.VISIBLE);
            dropoffDateField.setFocusable(false);
            dropoffDateField.setOnClickListener(new DropoffDateClickListener(this));
        }
    }

    private void initCloseButton(View v) {
        closeButton = (ImageView) v.findViewById(R.id.bookingCar_parkingLot_header_close);

        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Validates the form and starts the booking web view. When the configuration defaults car
     * pooling to yes and the box is unchecked, the booking is blocked until a refuse reason is
     * chosen through showRefuseDialog.
     */
    @Override
    public void onPickUp() {
        //Car pooling is on by default but the user unchecked it: a refuse reason is needed
        if ((!carPoolingCheckBox.isChecked() && displayFlags.getCarPoolingConf() != null
                && displayFlags.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES))
                || (refuseConfirmed && !carPoolingCheckBox.isChecked() && displayFlags.getCarPoolingConf() != null
                && displayFlags.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES))
                ) {
            // With no reason chosen yet, only the dialog is shown and nothing is validated; the
            // user must press pick up again after choosing.
            if (selectedRefuseReason == null) {

                showRefuseDialog();
            } else {
                String pickupDate = pickupDateField.getText().toString();
                String dropoffDate = dropoffDateField.getText().toString();
                if (!pickupDate.equals("") && !dropoffDate.equals("")) {
                    // Each field text is "dd/MM HH:mm"; splitting on the space and adding the
                    // current year gives "dd/MM/yyyy HH:mm" for DateUtils. A text with no space
                    // would make index 1 fail.
                    String[] pickupSplitted = pickupDate.split(" ");
                    String[] dropoffSplitted = dropoffDate.split(" ");
                    int yearConfirmation = Calendar.getInstance().get(Calendar.YEAR);
                    pickupDate = pickupSplitted[0] + "/" + yearConfirmation + " " + pickupSplitted[1];
                    dropoffDate = dropoffSplitted[0] + "/" + yearConfirmation + " " + dropoffSplitted[1];

                    // The minimum is compared in minutes and the maximum in days, matching the
                    // units of the toMinutes and toDays checks below.
                    long minBookingDuration = appView.getViewParameters().getMinimumBookingDuration();
                    long maxBookingDuration = appView.getViewParameters().getMaximumBookingDuration();
                    if ("".equals(dropoffDate) || "".equals(pickupDate)) {
                        Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                        return;
                    } else if (DateUtils.isOrderInvalid(pickupDate, dropoffDate)) {
                        Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                        return;
                    } else if (DateUtils.parseDateTime(pickupDate).isBefore(DateTime.now().plus(300000L)) || DateUtils.parseDateTime(dropoffDate).isBefore(DateTime.now().plus(300000L))) {
                        Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                        return;
                    } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(pickupDate, dropoffDate)) < minBookingDuration) {
                        Toast.makeText(getContext(), getString(R.string.invalid_minimum_booking_time, (int) minBookingDuration), Toast.LENGTH_LONG).show();
                        return;
                    } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(pickupDate, dropoffDate)) > maxBookingDuration) {
                        Toast.makeText(getContext(), getString(R.string.invalid_maximum_booking_time, (int) maxBookingDuration), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.all_vehicles))) {
                        Toast.makeText(getContext(), getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();
                        return;

                    } else {
                        // The year-qualified texts are converted to ISO strings, which
                        // buildWebviewIntent sends as startDate and endDate.
                        String confirmationDate = DateUtils.toIsoString(pickupDate);
                        String departureDate = DateUtils.toIsoString(dropoffDate);
                        LoadingDialog loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.showLoading();
                        // Reloads the map-provided lot into selectedParkingLot; the extras
                        // themselves come from the spinners.
                        Bundle bundle = getArguments();
                        if (bundle != null && bundle.getSerializable("PARKINGLOT_FROM_MAP") != null && getActivity() != null) {
                            selectedParkingLot = (ParkingLot) bundle.getSerializable("PARKINGLOT_FROM_MAP");
                        }
                        // The loading dialog is dismissed right after startActivity returns, so it
                        // only covers the time spent building and starting the intent.
                        Intent webView = buildWebviewIntent(confirmationDate, departureDate);
                        (this).startActivity(webView);
                        loadingDialog.dismiss();
                    }
                } else {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                    // Setting Dialog Title
                    alertDialog.setTitle(R.string.alert_error_title);
                    // Setting Dialog Message
                    alertDialog.setMessage(R.string.no_date_message);

                    alertDialog.setDismissible(true);

                    alertDialog.setPositiveButton(R.string.button_close, new DismissDialogClickListener(this, alertDialog));

                    // Showing Alert Message
                    alertDialog.show();
                }
                // Reset after every attempt in this branch, whether it failed or succeeded, so the
                // next press asks for a reason again.
                selectedRefuseReason = null;
            }
        }
        //else car pooling is accepted or not required
        else {

            // Same date, duration and vehicle checks as the refuse branch, but each failure only
            // shows a toast, and no refuse reason is involved.
            String pickupDate = pickupDateField.getText().toString();
            String dropoffDate = dropoffDateField.getText().toString();
            if (!pickupDate.equals("") && !dropoffDate.equals("")) {
                String[] pickupSplitted = pickupDate.split(" ");
                String[] dropoffSplitted = dropoffDate.split(" ");
                int yearConfirmation = Calendar.getInstance().get(Calendar.YEAR);
                pickupDate = pickupSplitted[0] + "/" + yearConfirmation + " " + pickupSplitted[1];
                dropoffDate = dropoffSplitted[0] + "/" + yearConfirmation + " " + dropoffSplitted[1];

                long minBookingDuration = appView.getViewParameters().getMinimumBookingDuration();
                long maxBookingDuration = appView.getViewParameters().getMaximumBookingDuration();
                if ("".equals(dropoffDate) || "".equals(pickupDate)) {
                    Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (DateUtils.isOrderInvalid(pickupDate, dropoffDate)) {
                    Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (DateUtils.parseDateTime(pickupDate).isBefore(DateTime.now().plus(300000L)) || DateUtils.parseDateTime(dropoffDate).isBefore(DateTime.now().plus(300000L))) {
                    Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(pickupDate, dropoffDate)) < minBookingDuration) {
                    Toast.makeText(getContext(), getString(R.string.invalid_minimum_booking_time, (int) minBookingDuration), Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(pickupDate, dropoffDate)) > maxBookingDuration) {
                    Toast.makeText(getContext(), getString(R.string.invalid_maximum_booking_time, (int) maxBookingDuration), Toast.LENGTH_LONG).show();
                } else if (!appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.all_vehicles))) {
                    Toast.makeText(getContext(), getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();

                } else {
                    String confirmationDate = DateUtils.toIsoString(pickupDate);
                    String departureDate = DateUtils.toIsoString(dropoffDate);
                    LoadingDialog loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.showLoading();
                    Bundle bundle = getArguments();
                    if (bundle != null && bundle.getSerializable("PARKINGLOT_FROM_MAP") != null && getActivity() != null) {
                        selectedParkingLot = (ParkingLot) bundle.getSerializable("PARKINGLOT_FROM_MAP");
                    }
                    Intent webView = buildWebviewIntent(confirmationDate, departureDate);
                    (this).startActivity(webView);
                    loadingDialog.dismiss();
                }
            } else {
                // Shown when either date field is empty; here the close button uses
                // CancelDialogClickListener, while the refuse branch uses
                // DismissDialogClickListener.
                CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                // Setting Dialog Title
                alertDialog.setTitle(R.string.alert_error_title);
                // Setting Dialog Message
                alertDialog.setMessage(R.string.no_date_message);

                alertDialog.setDismissible(true);

                alertDialog.setPositiveButton(R.string.button_close, new CancelDialogClickListener(this, alertDialog));

                // Showing Alert Message
                alertDialog.show();
            }
        }
    }

    /**
     * The session and display flags must be set before loadBookingData, whose init methods read
     * both.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_b2b_booking_parkinglot, container, false);

        session = RentalAppState.getInstance(getContext());
        this.displayFlags = session.getContextApp().getDisplaySettings();



        // Both date fields are looked up before updateDateFields because it writes to them; the
        // init methods look them up again later and attach click handling.
        pickupDateField = (EditText) rootView.findViewById(R.id.bC_et_pickupDate);
        dropoffDateField = (EditText) rootView.findViewById(R.id.bC_et_dropoffDate);
        updateDateFields();


        loadBookingData();

        return rootView;
    }

    /**
     * DateTimeDialogListener callback: confirming the picker enables both date fields again.
     */
    @Override
    public void onConfirm() {
        dropoffDateField.setEnabled(true);
        pickupDateField.setEnabled(true);
    }

    /**
     * id 0 is the pickup field and 1 the dropoff field, the same values openDatePicker puts in
     * resourceId_param. Any other id is ignored.
     */
    @Override
    public void onDateTimeSelected(int id, String date) {
        switch (id) {
            case 0:
                pickupDateField.setText(date);
                String[] dateSplit = pickupDateField.getText().toString().split(" ");
                int yearConfirmation = Calendar.getInstance().get(Calendar.YEAR);

                String confirmationDateForDelivery = dateSplit[0] + "/" + yearConfirmation + " " + dateSplit[1];

                // The dropoff is reset to the new pickup shifted by the AppView's minimum booking
                // duration, so a new start never keeps an old end. toIntExact throws if that
                // duration does not fit in an int.
                String dropoffDate = DateUtils.formatDateObject(DateUtils.shiftDateTime(confirmationDateForDelivery, toIntExact(appView.getViewParameters().getMinimumBookingDuration())));
                dropoffDateField.setText(dropoffDate);
                break;
            case 1:
                dropoffDateField.setText(date);
                break;
        }
    }

    /**
     * Cancelling the picker also enables both date fields again, exactly as onConfirm does.
     */
    @Override
    public void onCancel() {
        dropoffDateField.setEnabled(true);
        pickupDateField.setEnabled(true);
    }

    /**
     * Casts a long to int only when no value is lost. For 3000000000 the cast gives a different
     * negative int, the two differ, and an IllegalArgumentException is thrown.
     */
    public static int toIntExact(long value) {
        if ((int)value != value) {
            throw new IllegalArgumentException(
                    value + " cannot be cast to int without changing its value."
            );
        }
        return (int)value;
    }
    /**
     * Collects the form into Intent extras. Each location or type is added only when selected with
     * a positive id or position, so the web view receives absent extras rather than placeholder
     * values.
     */
    private Intent buildWebviewIntent(String startDate, String endDate) {
        Intent webView = new Intent(session.getContext(), PickupBookingWebview.class);

        // The pickup spinner may have no adapter when its row is hidden, hence the null check on
        // the selection before casting.
        if (pickupAreaSpinner.getSelectedItem() != null && ((ParkingLot) pickupAreaSpinner.getSelectedItem()).getId() > 0)
            webView.putExtra("parkingLotId", ((ParkingLot) pickupAreaSpinner.getSelectedItem()).getId());
        // The intermediate and dropoff extras depend on the cached flags. showParkingLotEnd is
        // unboxed here, so it must have been set by loadBookingData.
        if (showIntermediateDestination) {
            if (((Destinazioni) intermediateAreaSpinner.getSelectedItem()).getId() > 0) {
                webView.putExtra("intermediateParkingLotId", ((Destinazioni) intermediateAreaSpinner.getSelectedItem()).getId());
            }
        }
        if (showParkingLotEnd) {
            if (((ParkingLot) dropoffAreaSpinner.getSelectedItem()).getId() > 0) {
                webView.putExtra("destinationParkingLotId", ((ParkingLot) dropoffAreaSpinner.getSelectedItem()).getId());
            }
        }
        if (startDate != null && startDate.length() > 0) {
            webView.putExtra("startDate", startDate);
        }

        if (endDate != null && endDate.length() > 0) {
            webView.putExtra("endDate", endDate);
        }

        // ZTL is always sent, as false when the option is hidden or unchecked.
        webView.putExtra("ztl", ztlCheckBox.isChecked());

        // Position 0 is the "all vehicles" placeholder, so only a real type is sent, as the
        // VehicleType object itself.
        if (showVehicleType && vehicleSpinner.getSelectedItemPosition() > 0) {
            webView.putExtra("vehicleType", (VehicleType) vehicleSpinner.getSelectedItem());
        }

        // Sharing is sent only when the box is both checked and visible; a hidden, checked box
        // sends nothing.
        if (carPoolingCheckBox.isChecked() && carPoolingCheckBox.getVisibility() == View.VISIBLE) {
            webView.putExtra("carPooling", carPoolingCheckBox.isChecked());
            // The seats entries come from a string array, so each must parse as a number, or
            // Long.parseLong throws.
            webView.putExtra("seatsCount", (long) Long.parseLong((String) seatsSpinner.getSelectedItem()));
        }

        //if car pooling is on by default && user doesn't want to share car
        if (displayFlags.getCarPoolingConf() != null && displayFlags.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES) && !carPoolingCheckBox.isChecked()) {
            // The refuse code is sent only when the default-yes configuration was unchecked and a
            // reason is set, which onPickUp ensures before it reaches this call.
            if (selectedRefuseReason != null) {
                webView.putExtra("carPoolingRefuseReasons", selectedRefuseReason.getCode());
            }
        }

        return webView;
    }

    /**
     * Sets the header title from a string resource and selects the given lot in both area
     * spinners.
     */
    public void selectParkingLot(int stringId, ParkingLot parkingLot) {

        if (getActivity() != null) {
            TextView titleTxtView = (TextView) getActivity().findViewById(R.id.bookingCar_parkingLot_header_title);
            titleTxtView.setText(getResources().getString(stringId));
        }
        // Creates the dropoff spinner on demand from the current view when this is called before
        // loadBookingData has set it up.
        if (dropoffAreaSpinner == null) {
            initDropoffArea(getView());

        }
        // One index serves both spinners because both adapters wrap the same parkingLots list in
        // the same order; a lot not in the list gives -1.
        int position = parkingLots.indexOf(parkingLot);
        dropoffAreaSpinner.setSelection(position);
        if (pickupAreaSpinner != null) {
            pickupAreaSpinner.setSelection(position);
        }

    }

    /**
     * Opens the shared date-time picker for whichever field was tapped, passing the current text
     * of both fields.
     */
    void openDatePicker(View v) {
        DateTimePickerFragment dp = new DateTimePickerFragment(this);

        Bundle parameters = new Bundle();

        String confirmationDate = pickupDateField.getText().toString();
        String deliveryDate = dropoffDateField.getText().toString();
        boolean isConfirmationDate = false;
        if (v.getId() == R.id.bC_et_pickupDate) {
            isConfirmationDate = true;
        }

        // 0 marks the pickup field and 1 any other view; onDateTimeSelected switches on the same
        // values.
        parameters.putInt("resourceId_param", isConfirmationDate?0:1);
        parameters.putString(DateTimePickerFragment.timeInsertKey, confirmationDate);
        parameters.putString("paramDateDelivery", deliveryDate);
        dp.setArguments(parameters);

        if (getActivity() != null) {
            dp.show(getActivity().getSupportFragmentManager(), "TAG");
        }
    }


}
