/*
 * Shows a form prefilled from the intent extras of an existing booking, or left blank when no
 * extras come in, checks the chosen dates and options when the search button is pressed, and then
 * opens PickupBookingWebview with the values as extras. onCreate picks the active AppView and
 * filters the session's parking lots to it. It also reads the extras before the setup methods run,
 * because those methods depend on modifyBookingId and on the booked lots, dates and vehicle type.
 * A modifyBookingId above zero turns on modify mode, in which the pickup area, pickup date and
 * vehicle type are disabled. Picked dates come back through onDateTimeSelected with ids 0 and 1,
 * and when car pooling defaults to yes but is unchecked, onClick first asks for a refuse reason.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupBookingWebview;
import com.lorsalia.whitelabel.carsharing.fragments.ChooseBookingDialog;
import com.lorsalia.whitelabel.carsharing.fragments.DateTimePickerFragment;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.DisplayFlags;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.model.b2b_model.CarPoolingConf;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity that lets the user change the parameters of an existing booking
 * and then continues in the booking webview.
 */
public class B2BModifyBookingActivity extends BaseCarsharingActivity implements DateTimePickerFragment.OnDateTimeSelectedListener, ChooseBookingDialog.SolutionChooser, View.OnClickListener, DateTimePickerFragment.DateTimeDialogListener {

    private Spinner pickupAreaSpinner;
    Spinner dropoffAreaSpinner;
    private Spinner intermediateAreaSpinner;
    private Spinner vehicleSpinner;
    private Spinner refuseSpinner;


    Spinner seatsSpinner;
    EditText pickupDateField;
    EditText dropoffDateField;
    /**
     * Raw start and end strings from the extras; in modify mode they are reformatted with
     * DateUtils.formatShortDateTime into the date fields, and onClick later reads the fields, not
     * these strings.
     */
    private String startDateParam;
    private String endDateParam;

    /**
     * Computed once in onCreate from the active view's parameters, false when no view matches;
     * read by setupIntermediateArea and buildBookingIntent.
     */
    private Boolean showIntermediateArea;
    private boolean showVehicleType;


    private VehicleType vehicleType;
    /**
     * Only the session's lots whose service type matches the active view name, ignoring case; both
     * area adapters share this list, so indexOf on it gives spinner positions.
     */
    List<ParkingLot> parkingLots;


    private Button searchButton;
    private AppView appView;
    private DisplayFlags displaySettings;
    private ParkingLot pickupParkingLot;
    private ParkingLot dropoffParkingLot;
    private CheckBox carPoolingCheckBox;
    private CheckBox ztlCheckBox;
    private Boolean useDestinationParkingLot;
    private TextView dropoffAreaLabel;
    private Boolean destinationSelectionEnabled;
    /**
     * Modify-mode flag and id at once: every check tests for non-null and above 0, and it is null
     * only when the intent carries no extras at all.
     */
    Long modifyBookingId;

    /**
     * Rebuilt on each qualifying click from the error-codes dictionary, then handed to both
     * refuseSpinner and the refuse dialog.
     */
    private ArrayAdapter<ErrorCodeValuePair> refuseReasonsAdapter;
    /**
     * While null, onClick shows the refuse dialog instead of validating; once set,
     * buildBookingIntent sends its code when car pooling is declined.
     */
    ErrorCodeValuePair selectedRefuseReason;
    /**
     * Set to true by B2BRefuseCancelListener when the refuse dialog's negative button is pressed.
     */
    boolean refuseConfirmed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_modify_booking);
        List<AppView> appViews = carsharingSession.getAppViews();
        // Takes the first view whose name matches the session's active view, ignoring case; if
        // none matches, appView stays null, no lot passes the filter below and all form setup is
        // skipped.
        for (AppView view : appViews) {
            if (view.getName().equalsIgnoreCase(carsharingSession.getActiveAppView())) { //saves the view active
                this.appView = view;
                break;
            }
        }
        // Up navigation is then handled in onOptionsItemSelected, which simply finishes.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // These two boxed flags drive setupDropoffArea: whether the drop-off spinner is shown at
        // all and whether the user may change it.
        destinationSelectionEnabled = RentalAppState.getInstance(this).getContextApp().getDisplaySettings().getDestinationSelectionEnabled();
        useDestinationParkingLot = RentalAppState.getInstance(this).getContextApp().getDisplaySettings().getUseDestinationParkingLot();
        showIntermediateArea = appView != null && appView.getViewParameters().isShowIntermediateDestination();
        displaySettings = RentalAppState.getInstance(this).getContextApp().getDisplaySettings();

        // The label is hidden when there is no car-pooling configuration or its state is DISABLED.
        if (displaySettings.getCarPoolingConf() == null || displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.DISABLED)) {
            findViewById(R.id.textView7).setVisibility(View.GONE);
        } else {
            findViewById(R.id.textView7).setVisibility(View.VISIBLE);
        }

        // Requested here because onClick reads getErrorCodesDictionary to list the car-pooling
        // refuse reasons.
        carsharingSession.fetchErrorCodesDictionary();
        dropoffAreaSpinner = (Spinner) findViewById(R.id.bb_sp_dropoffArea);
        pickupAreaSpinner = (Spinner) findViewById(R.id.bb_sp_pickupArea);
        pickupDateField = (EditText) findViewById(R.id.bb_et_pickupDate);
        dropoffDateField = (EditText) findViewById(R.id.bb_et_dropoffDate);
        vehicleSpinner = (Spinner) findViewById(R.id.bb_sp_vehicle);
        intermediateAreaSpinner = (Spinner) findViewById(R.id.bb_sp_intermediateArea);
        ztlCheckBox = (CheckBox) findViewById(R.id.chb_ztl);
        dropoffAreaLabel = (TextView) findViewById(R.id.bb_tV_dropoffArea);


        carsharingSession = RentalAppState.getInstance(this);

        /**
         *remove parking lots not active for selected view
         */
        parkingLots = new ArrayList<>();
        // With a null appView no lot passes, so the list stays empty.
        for (ParkingLot lot : carsharingSession.getParkingLots()) {
            if (appView != null && lot.getServiceType().equalsIgnoreCase(appView.getName())) {
                parkingLots.add(lot);
            }
        }

        // Read before the setup calls below, which depend on modifyBookingId, the booked lots, the
        // vehicle type and the raw date strings.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startDateParam = bundle.getString("data_start");
            endDateParam = bundle.getString("data_end");
            bundle.getBoolean("isZtl", false);
            pickupParkingLot = (ParkingLot) bundle.getSerializable("depositRitiro");
            dropoffParkingLot = (ParkingLot) bundle.getSerializable("depositDestinazione");
            vehicleType = (VehicleType) bundle.getSerializable("typeVehicle");
            // A missing key yields 0, so the setups then behave as for a new booking.
            modifyBookingId = bundle.getLong("modifyBookingId", 0L);
        }

        if (appView != null) {
            // When the ZTL option is off, its label and checkbox become INVISIBLE, so they keep
            // their layout space.
            if (!carsharingSession.getContextApp().getDisplaySettings().getShowZtlOption()) {
                TextView ztlTV = (TextView) findViewById(R.id.textView6);
                ztlTV.setVisibility(View.INVISIBLE);

                ztlCheckBox.setVisibility(View.INVISIBLE);
            }

            /**
             * dropoff area
             */


            setupDropoffArea();
            /**
             * pickup area
             */


            setupPickupArea();
            /**
             * pickup date
             */

            setupPickupDate();

            /**
             * dropoff date
             */

            setupDropoffDate();


            setupIntermediateArea();
            // Must be set before setupVehicleType, which reads it.
            showVehicleType = appView.getViewParameters().isShowVehicleTypeSelection();

            setupVehicleType();

            searchButton = (Button) findViewById(R.id.btn_search_booking);
            searchButton.setOnClickListener(this);

            // Spinner Drop down elements
            seatsSpinner = (Spinner) findViewById(R.id.spn_numberOfSeats);
            // Seat counts come from a string array; buildBookingIntent parses the selected entry
            // with Long.parseLong, so each entry must be a plain integer.
            ArrayAdapter<CharSequence> seatsSpinnerAdapter = ArrayAdapter.createFromResource(carsharingSession.getContext(), R.array.seats_count_array, R.layout.spinner_custom_item);
            seatsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            seatsSpinner.setAdapter(seatsSpinnerAdapter);
            seatsSpinner.setBackground(null);

            TextView seatsTextView = (TextView) findViewById(R.id.textViewSeats);
            carPoolingCheckBox = (CheckBox) findViewById(R.id.chb_share);
            // With no car-pooling configuration the seat controls and checkbox keep their layout
            // state.
            if (displaySettings.getCarPoolingConf() != null) {
                CarPoolingConf.State carPoolingConf = displaySettings.getCarPoolingConf().getState();
                if (carPoolingConf.equals(CarPoolingConf.State.DISABLED)) {
                    seatsTextView.setVisibility(View.GONE);
                    carPoolingCheckBox.setVisibility(View.GONE);
                    RelativeLayout rl_nrof_seats = (RelativeLayout) findViewById(R.id.rl_number_of_seats);
                    rl_nrof_seats.setVisibility(View.GONE);
                } else {
                    seatsTextView.setVisibility(View.VISIBLE);
                    carPoolingCheckBox.setVisibility(View.VISIBLE);
                    RelativeLayout rl_nrof_seats = (RelativeLayout) findViewById(R.id.rl_number_of_seats);
                    rl_nrof_seats.setVisibility(View.VISIBLE);
                }
                // Only ENABLED_DEFAULT_YES starts with the box checked and the seat spinner
                // usable; it is also the state in which an unchecked box makes onClick ask for a
                // refuse reason.
                if (carPoolingConf.equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) {
                    carPoolingCheckBox.setChecked(Boolean.TRUE);
                    seatsSpinner.setEnabled(Boolean.TRUE);
                } else {
                    carPoolingCheckBox.setChecked(Boolean.FALSE);
                    seatsSpinner.setEnabled(Boolean.FALSE);
                }
            }

            // Built in code rather than taken from the layout; onClick later gives it the
            // refuse-reason adapter.
            refuseSpinner = new Spinner(this);
            refuseSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Registered after the setChecked calls above, so that initial state does not reach
            // the listener.
            carPoolingCheckBox.setOnCheckedChangeListener(new B2BCheckedChangeListener(this));

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * A hidden end row leaves the field empty, and onClick accepts an empty end only when
     * modifyBookingId is non-null.
     */
    private void setupDropoffDate() {
        if (!appView.getViewParameters().isShowDateTimeEnd()) {
            RelativeLayout b2BbookingDropoffDate = (RelativeLayout) findViewById(R.id.bb_rL_dropoffDate);
            b2BbookingDropoffDate.setVisibility(View.GONE);
        } else {
            // Not focusable, so a tap reaches the click listener instead of starting text entry.
            dropoffDateField.setFocusable(false);

            // In modify mode the end date is prefilled but stays enabled, unlike the pickup date.
            if (modifyBookingId != null && modifyBookingId > 0) {
                dropoffDateField.setText(DateUtils.formatShortDateTime(endDateParam));
            }
            dropoffDateField.setOnClickListener(new B2BDropoffDateClickListener(this));

        }
    }

    /**
     * A hidden start row leaves the field empty, which onClick always rejects with an invalid-date
     * toast.
     */
    private void setupPickupDate() {
        if (!appView.getViewParameters().isShowDateTimeStart()) {
            RelativeLayout b2BbookingPickupDate = (RelativeLayout) findViewById(R.id.bb_rL_pickupDate);
            b2BbookingPickupDate.setVisibility(View.GONE);
        } else {
            // In modify mode the start is shown but disabled, so the booked start cannot be
            // changed here.
            if (modifyBookingId != null && modifyBookingId > 0) {
                pickupDateField.setEnabled(false);
                pickupDateField.setText(DateUtils.formatShortDateTime(startDateParam));
            }
            pickupDateField.setFocusable(false);
            pickupDateField.setOnClickListener(new B2BDatePickerClickListener(this));
        }
    }

    private void setupPickupArea() {
        if (!appView.getViewParameters().isShowParkingLotStart()) {
            RelativeLayout b2BbookingPickupArea = (RelativeLayout) findViewById(R.id.bb_rL_pickupArea);
            b2BbookingPickupArea.setVisibility(View.GONE);
        } else {
            ArrayAdapter<ParkingLot> pickupArrayAdapter = new ArrayAdapter<>(carsharingSession.getContext(), R.layout.spinner_custom_item, parkingLots);

            pickupArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            pickupAreaSpinner.setAdapter(pickupArrayAdapter);
            pickupAreaSpinner.setBackground(null);

            // indexOf relies on ParkingLot equality with the lot from the extras and gives -1 when
            // that lot is not in the filtered list.
            if (modifyBookingId != null && modifyBookingId > 0) {
                pickupAreaSpinner.setEnabled(false);
                pickupAreaSpinner.setSelection(parkingLots.indexOf(pickupParkingLot));
            }
            pickupAreaSpinner.setOnItemSelectedListener(new B2BParkingLotGuardedSelectedListener(this));
        }

    }

    private void setupIntermediateArea() {
        if (!showIntermediateArea) {
            RelativeLayout b2BbookingDropoffArea = (RelativeLayout) findViewById(R.id.bb_rL_intermediateArea);
            b2BbookingDropoffArea.setVisibility(View.GONE);
        } else {
            // Destinations come straight from the session, not filtered by view as the parking-lot
            // spinners are.
            ArrayAdapter<Destinazioni> intermediateAreaAdapter = new ArrayAdapter<>(carsharingSession.getContext(), R.layout.spinner_custom_item, carsharingSession.getDestinations());

            intermediateAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            intermediateAreaSpinner.setAdapter(intermediateAreaAdapter);
            intermediateAreaSpinner.setBackground(null);

        }
    }

    private void setupDropoffArea() {
        if (!appView.getViewParameters().isShowParkingLotEnd()) {
            RelativeLayout b2BbookingDropoffArea = (RelativeLayout) findViewById(R.id.bb_rL_dropoffArea);
            b2BbookingDropoffArea.setVisibility(View.GONE);
        } else {
            ArrayAdapter<ParkingLot> dropoffArrayAdapter = new ArrayAdapter<>(carsharingSession.getContext(), R.layout.spinner_custom_item, parkingLots);

            dropoffArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            dropoffAreaSpinner.setAdapter(dropoffArrayAdapter);
            dropoffAreaSpinner.setBackground(null);

            // When the flag holds, the spinner shows the booked drop-off lot and
            // destinationSelectionEnabled only decides whether it can be changed; otherwise
            // spinner and label are hidden, while the listener below is still attached.
            if (useDestinationParkingLot ||"".equals(useDestinationParkingLot) || useDestinationParkingLot == null) {
                if(destinationSelectionEnabled){
                    dropoffAreaSpinner.setEnabled(true);
                    dropoffAreaSpinner.setSelection(parkingLots.indexOf(dropoffParkingLot));

                }else {
                    dropoffAreaSpinner.setEnabled(false);
                    dropoffAreaSpinner.setSelection(parkingLots.indexOf(dropoffParkingLot));
                }


            }else{
                dropoffAreaSpinner.setVisibility(View.GONE);
                dropoffAreaLabel.setVisibility(View.GONE);
            }

            dropoffAreaSpinner.setOnItemSelectedListener(new B2BParkingLotSelectedListener(this));
        }
    }

    private void setupVehicleType() {
        if (!showVehicleType) {
            RelativeLayout b2BbookingVehicle = (RelativeLayout) findViewById(R.id.bb_rL_vehicle);
            b2BbookingVehicle.setVisibility(View.GONE);
        } else {
            ArrayAdapter<VehicleType> vehicleTypeAdapter = new ArrayAdapter<>(carsharingSession.getContext(), R.layout.spinner_custom_item, carsharingSession.getVehicleTypes());

            vehicleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            vehicleSpinner.setAdapter(vehicleTypeAdapter);
            vehicleSpinner.setBackground(null);


            // In modify mode the booked type is selected by its index in the session's vehicle
            // types and the spinner is disabled.
            if (modifyBookingId != null && modifyBookingId > 0) {
                vehicleSpinner.setEnabled(false);
                vehicleSpinner.setSelection(RentalAppState.getInstance(this).getVehicleTypes().indexOf(vehicleType));

            }
        }
    }

    /**
     * Uses id 0 when the pickup field was tapped and 1 for any other view, matching the cases in
     * onDateTimeSelected; both current field texts go into the picker's arguments with that id.
     */
    final void datePickerHandler(final View v) {
        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment(this);
        String insertDate = pickupDateField.getText().toString();
        String deliveryDate = dropoffDateField.getText().toString();
        Bundle d = new Bundle();
        if (v.getId() == R.id.bb_et_pickupDate) {
            d.putInt("resourceId_param", 0);
        } else {
            d.putInt("resourceId_param", 1);
        }
        d.putString("paramDateDelivery", deliveryDate);
        d.putString(DateTimePickerFragment.timeInsertKey, insertDate);

        dateTimePickerFragment.setArguments(d);
        if (AccessController.getContext() != null) {
            dateTimePickerFragment.show(getSupportFragmentManager(), "TAG");
        }
    }


    @Override
    public void onCancel() {
        // Both picker outcomes re-enable both date fields, including a pickup field that
        // setupPickupDate disabled in modify mode.
        dropoffDateField.setEnabled(true);
        pickupDateField.setEnabled(true);
    }

    @Override
    public void onConfirm() {
        dropoffDateField.setEnabled(true);
        pickupDateField.setEnabled(true);
    }


    /**
     * update the datefield values with the value chosen by the user in the datePicker component
     *
     * @param datePickerId the date picker used
     * @param dateTimeStr  date chosen
     */

    @Override
    public void onDateTimeSelected(final int datePickerId, final String dateTimeStr) {
        // Any id other than 0 or 1 is ignored.
        switch (datePickerId) {
            case 0:
                pickupDateField.setText(dateTimeStr);
                break;
            case 1:
                dropoffDateField.setText(dateTimeStr);
                break;
        }
    }

    /**
     * Left empty: a chosen solution is not acted on in this screen.
     */
    @Override
    public void onSolutionChosen(final Solution chosenSolution) {
    }

    @Override
    public void onClick(View v) {
        // Taken whenever a car-pooling configuration exists, its state is ENABLED_DEFAULT_YES and
        // the box is unchecked; the clause with refuseConfirmed repeats those same tests, so it
        // never changes the result.
        if (displaySettings.getCarPoolingConf() != null && ((!carPoolingCheckBox.isChecked() && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) || (refuseConfirmed && !carPoolingCheckBox.isChecked() && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)))) {
            //show dialog with refuse reason
            refuseReasonsAdapter = new ArrayAdapter<>(this, R.layout.spinner_custom_item, carsharingSession.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons());
            refuseReasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            refuseSpinner.setAdapter(refuseReasonsAdapter);
            // Without a chosen reason only the dialog appears and this click goes no further.
            if (selectedRefuseReason == null) {
                showRefuseDialog();
            } else {
                // Validates the displayed texts, so in modify mode the values formatted during
                // setup are what get checked.
                String dateStartString = pickupDateField.getText().toString();
                String dateEndString = dropoffDateField.getText().toString();

                // Splitting on a space separates date and time, and the current year goes after
                // the first part: text "A B" becomes "A/" + year + " B", text without a space
                // keeps a trailing space, and an empty field becomes "/" + year + " ".
                String[] splittedStart = dateStartString.split(" ");
                String[] splittedEnd = dateEndString.split(" ");


                int currentYear = Calendar.getInstance().get(Calendar.YEAR);


                String dateStartStringWithYear = splittedStart[0] + "/" + currentYear + " " + (splittedStart.length > 1 ? splittedStart[1] : "");
                String dateEndStringWithYear = splittedEnd[0] + "/" + currentYear + " " + (splittedEnd.length > 1 ? splittedEnd[1] : "");

                // The checks run in this order and the first one that fails shows a toast and
                // stops: empty dates, a true result from DateUtils.isOrderInvalid, a start or end
                // before the reference time (new bookings only), minimum duration, maximum
                // duration, and a required vehicle type.
                long minBookingDays = this.appView.getViewParameters().getMinimumBookingDuration();
                // The minimum is compared against minutes and the maximum against whole days: 90
                // minutes (5,400,000 ms) fails a minimum of 120, while 3 days 23 hours counts as 3
                // days because toDays truncates, so it passes a maximum of 3.
                long maxBookingDays = this.appView.getViewParameters().getMaximumBookingDuration();

                //Check if the user has provided an end date only if the modify_booking_activity is not initialized as Modify otherwise
                //the user could have not set it because it is not showed
                if (null == modifyBookingId && ("".equals(dateEndString)) || ("".equals(dateStartString))) {
                    // Reached when the start field is empty, or when the intent had no extras and
                    // the end field is empty, since && binds tighter than ||.
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (DateUtils.isOrderInvalid(dateStartStringWithYear, dateEndStringWithYear)) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if ((modifyBookingId == null || modifyBookingId <= 0) && (DateUtils.parseDateTime(dateStartStringWithYear).isBefore(org.joda.time.DateTime.now().minus(300000L)) || (DateUtils.parseDateTime(dateEndStringWithYear).isBefore(org.joda.time.DateTime.now().minus(300000L))))) {
                    // Only for new bookings: a start or end more than 300000 ms (5 minutes) before
                    // now is rejected, so a time up to 5 minutes in the past still passes.
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(dateStartStringWithYear, dateEndStringWithYear)) < minBookingDays) {
                    Toast.makeText(this, getString(R.string.invalid_minimum_booking_time, (int) minBookingDays), Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(dateStartStringWithYear, dateEndStringWithYear)) > maxBookingDays) {
                    Toast.makeText(this, getString(R.string.invalid_maximum_booking_time, (int) maxBookingDays), Toast.LENGTH_LONG).show();
                } else if (!this.appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem() != null && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.all_vehicles))) {
                    Toast.makeText(this, getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();
                } else {
                    String startIso = DateUtils.toIsoString(dateStartStringWithYear);
                    String endIso = DateUtils.toIsoString(dateEndStringWithYear);

                    // startActivity returns before the new activity appears, so the loading dialog
                    // is dismissed almost at once.
                    LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.showLoading();

                    Intent i = buildBookingIntent(startIso, endIso);
                    startActivity(i);

                    loadingDialog.dismiss();
                }
            }
            } else {
                // Same checks and launch as the branch above, for every click without a pending
                // car-pooling refusal.
                String dateStartString = pickupDateField.getText().toString();
                String dateEndString = dropoffDateField.getText().toString();

                String[] splittedStart = dateStartString.split(" ");
                String[] splittedEnd = dateEndString.split(" ");


                int currentYear = Calendar.getInstance().get(Calendar.YEAR);


                String dateStartStringWithYear = splittedStart[0] + "/" + currentYear + " " + (splittedStart.length > 1 ? splittedStart[1] : "");
                String dateEndStringWithYear = splittedEnd[0] + "/" + currentYear + " " + (splittedEnd.length > 1 ? splittedEnd[1] : "");

                long minBookingDays = this.appView.getViewParameters().getMinimumBookingDuration();
                long maxBookingDays = this.appView.getViewParameters().getMaximumBookingDuration();

                //Check if the user has provided an end date only if the modify_booking_activity is not initialized as Modify otherwise
                //the user could have not set it because it is not showed
                if (null == modifyBookingId && ("".equals(dateEndString)) || ("".equals(dateStartString))) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (DateUtils.isOrderInvalid(dateStartStringWithYear, dateEndStringWithYear)) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if ((modifyBookingId == null || modifyBookingId <= 0) && (DateUtils.parseDateTime(dateStartStringWithYear).isBefore(org.joda.time.DateTime.now().minus(300000L)) || (DateUtils.parseDateTime(dateEndStringWithYear).isBefore(org.joda.time.DateTime.now().minus(300000L))))) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(dateStartStringWithYear, dateEndStringWithYear)) < minBookingDays) {
                    Toast.makeText(this, getString(R.string.invalid_minimum_booking_time, (int) minBookingDays), Toast.LENGTH_LONG).show();
                } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(dateStartStringWithYear, dateEndStringWithYear)) > maxBookingDays) {
                    Toast.makeText(this, getString(R.string.invalid_maximum_booking_time, (int) maxBookingDays), Toast.LENGTH_LONG).show();
                } else if (!this.appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem() != null && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.all_vehicles))) {
                    Toast.makeText(this, getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();
                } else {
                    String startIso = DateUtils.toIsoString(dateStartStringWithYear);
                    String endIso = DateUtils.toIsoString(dateEndStringWithYear);

                    LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.showLoading();

                    Intent i = buildBookingIntent(startIso, endIso);
                    startActivity(i);

                    loadingDialog.dismiss();
                }
            }
        }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Adds only values that are set (lot ids above 0, non-empty ISO dates, the booking id in
     * modify mode), so any of these extras can be absent.
     */
    private Intent buildBookingIntent(final String startIso, final String endIso) {
        Intent i = new Intent(carsharingSession.getContext(), PickupBookingWebview.class);

        // Spinner items are the ParkingLot objects themselves, so the cast holds; a hidden area
        // spinner never got an adapter, returns null and is skipped.
        if (pickupAreaSpinner.getSelectedItem() != null && ((ParkingLot) pickupAreaSpinner.getSelectedItem()).getId() > 0) {
            i.putExtra("parkingLotId", ((ParkingLot) pickupAreaSpinner.getSelectedItem()).getId());
        }
        if (dropoffAreaSpinner.getSelectedItem() != null && ((ParkingLot) dropoffAreaSpinner.getSelectedItem()).getId() > 0) {
            i.putExtra("destinationParkingLotId", ((ParkingLot) dropoffAreaSpinner.getSelectedItem()).getId());
        }

        if (startIso != null && startIso.length() > 0) {
            i.putExtra("startDate", startIso);
        }
        if (endIso != null && endIso.length() > 0) {
            i.putExtra("endDate", endIso);
        }
        // This adapter has no "all vehicles" entry, so every position is a vehicle type.
        if (showVehicleType && vehicleSpinner.getSelectedItemPosition() >= 0) {
            VehicleType vehicleType = (VehicleType) vehicleSpinner.getSelectedItem();
            i.putExtra("vehicleType", vehicleType);
        }
        if (showIntermediateArea && ((Destinazioni) intermediateAreaSpinner.getSelectedItem()).getId() > 0) {
            i.putExtra("intermediateParkingLotId", ((Destinazioni) intermediateAreaSpinner.getSelectedItem()).getId());
        }

        // Car pooling and seat count are sent only when the box is both checked and visible; with
        // a DISABLED configuration the box is GONE, so nothing goes out.
        if ((carPoolingCheckBox.isChecked()) && (carPoolingCheckBox.getVisibility() == View.VISIBLE)) {
            i.putExtra("carPooling", carPoolingCheckBox.isChecked());
            i.putExtra("seatsCount", Long.parseLong(seatsSpinner.getSelectedItem().toString()));
        }

        // The refuse code is sent in the same state in which onClick demanded a reason.
        if (displaySettings.getCarPoolingConf() != null && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES) && !carPoolingCheckBox.isChecked()) {
            if(selectedRefuseReason!=null){
                i.putExtra("carPoolingRefuseReasons", selectedRefuseReason.getCode());
            }
        }
        if (this.modifyBookingId != null && this.modifyBookingId > 0) {
            i.putExtra("modifyBookingId", this.modifyBookingId);
        }
        return i;
    }

    /**
     * Lists the reasons from refuseReasonsAdapter, so onClick must build that adapter before
     * calling this; both button listeners receive this activity and the dialog.
     */
    private Dialog showRefuseDialog() {
        CustomAlertDialog builder = new CustomAlertDialog(this);
        builder.setTitle(getString(R.string.car_pooling_refuse));

        builder.setMessage(R.string.car_pooling_refuse_question);

        builder.setPositiveButton(R.string.label_new_booking_confirm, new B2BBookingConfirmListener(this, builder));
        // The negative button sets refuseConfirmed through B2BRefuseCancelListener before the dialog
        // closes.
        builder.setNegativeButton(R.string.label_new_booking_cancel, new B2BRefuseCancelListener(this, builder));
        builder.setAdapter(refuseReasonsAdapter);
        builder.show();

        return null;
    }
}
