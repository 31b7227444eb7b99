/*
 * Collects the criteria for a car-sharing booking and sends them down one of two paths. onCreate
 * fills the spinners from the shared RentalAppState session and applies the display settings.
 * onStart then applies the launch extras each time the screen becomes visible. The search button
 * goes through onClick, which checks the dates and opens the web booking flow with extras built by
 * buildPickupIntent. The pick-up fragment goes through onPickUp, whose SearchBookingTask reports
 * to SearchResultReceiver; a chosen solution goes to CreateBookingTask, whose ErrorReceiver
 * refreshes the rental state and lets ConfigReceiver close the screen. The paths share bookingId,
 * refuseReason, loadingDialog and searchReceiver.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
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
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupBookingWebview;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.fragments.ChooseBookingDialog;
import com.lorsalia.whitelabel.carsharing.fragments.DateTimePickerFragment;
import com.lorsalia.whitelabel.carsharing.fragments.PickUpButtonFragment;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.DisplayFlags;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.SearchBooking;
import com.lorsalia.whitelabel.carsharing.model.SearchSolutionCriteria;
import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.model.b2b_model.CarPoolingConf;
import com.lorsalia.whitelabel.carsharing.task.AuthenticatedRequestTask;
import com.lorsalia.whitelabel.carsharing.task.CreateBookingTask;
import com.lorsalia.whitelabel.carsharing.task.SearchBookingTask;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Booking search screen. Extras read in onStart pre-fill the fields and lock some of them when an
 * existing booking, identified by bookingId or by a plate, is being changed. The search button
 * validates the dates and opens PickupBookingWebview, while onPickUp runs an in-app search.
 */
public class CreateBookingActivity extends BaseCarsharingActivity implements View.OnClickListener, DateTimePickerFragment.OnDateTimeSelectedListener, ChooseBookingDialog.SolutionChooser,
        PickUpButtonFragment.OnPickUpListener, DateTimePickerFragment.DateTimeDialogListener {




    /**
     * Snapshots of the two date fields taken only by datePickerHandler to seed the picker; onClick
     * and onPickUp read the fields into locals of the same names.
     */
    private String pickupDateString = "";
    private String deliveryDateString;
    EditText pickupDateEdit;
    EditText deliveryDateEdit;
    private Spinner depositSpinner;
    private Spinner vehicleSpinner;
    ParkingLot destinationParkingLot;
    private ParkingLot depositParkingLot;
    /**
     * Taken from the active app view in onCreate; buildPickupIntent sends intermediateParkingLotId
     * only while it is true.
     */
    private Boolean showIntermediateDestination;
    private  Destinazioni intermediateDestination;
    private TextView destinationLabel;
    private TextView intermediateLabel;
    private AppView appView;
    private String startDate;
    private String plate;
    private boolean isZtl;
    private String endDate;
    private VehicleType vehicleType;
    List<ParkingLot> parkingLots;
    List<Destinazioni> destinations;
    /**
     * Starts false; while false, onCreate hides the intermediate spinner and onPickUp leaves the
     * criteria's destination id unset.
     */
    private Boolean destinationVisible = false;
    private boolean ready2 = true;
    private CheckBox ztlCheckBox;
    private Boolean vehicleSelectionEnabled;
    private Boolean destinationSelectionEnabled;
    /**
     * Read only in the car-pooling test at the top of onClick.
     */
    boolean forceCarPooling = false;
    /**
     * Set by each onPickUp and unregistered in onPause; null until the first in-app search.
     */
    private SearchResultReceiver searchReceiver;
    private Button searchButton;
    /**
     * Created by onPickUp; dismissed by ConfigReceiver and by the receivers' notifySessionLost
     * handlers.
     */
    LoadingDialog loadingDialog;
    Spinner intermediateSpinner;
    Spinner depositIntermediateSpinner;
    private CheckBox shareCheckBox;
    private DisplayFlags displaySettings;
    Spinner seatsSpinner;
    private Spinner hiddenSpinner;
    /**
     * Stays null unless the error-code dictionary in onCreate yields a refuse-reason list.
     */
    private ArrayAdapter<ErrorCodeValuePair> refuseAdapter;
    Spinner destinationSpinner;
    /**
     * Read by onClick, which asks for a reason while it is null, and by buildPickupIntent, which
     * sends its code.
     */
    ErrorCodeValuePair refuseReason;
    private Boolean useDestinationParkingLot;
    private Boolean showVehicleTypeSelection;
    /**
     * Null when the launch extras lack globalIdBooking; a non-null value relaxes the date checks
     * in onClick.
     */
    Long bookingId =null;
    private TextView titleText;
    private TextView depositLabel;

    /**
     * Builds a confirm/cancel dialog whose spinner lists the car-pooling refuse reasons from
     * refuseAdapter, and shows it. The dialog is shown here rather than handed back, and the
     * method returns null.
     */
    private Dialog showRefuseDialog() {

        CustomAlertDialog customDialog = new CustomAlertDialog(this);

        customDialog.setTitle(getString(R.string.car_pooling_refuse));

        customDialog.setMessageResource(R.string.car_pooling_refuse_question);

        customDialog.setPositiveButton(R.string.label_new_booking_confirm, new RefuseReasonConfirmListener(this, customDialog));

        customDialog.setNegativeButton(R.string.label_new_booking_cancel, new RefuseReasonCancelListener(this, customDialog));

        customDialog.setSpinnerAdapter(refuseAdapter);

        customDialog.show();

        return null;

    }

    /**
     * Opens the date-time picker for whichever date field was tapped. Both current texts go in the
     * arguments.
     */
    public void datePickerHandler( View view ) {

        DateTimePickerFragment picker= new DateTimePickerFragment(this);
        Bundle bundle = new Bundle();

        pickupDateString = pickupDateEdit.getText().toString();
        deliveryDateString = deliveryDateEdit.getText().toString();
        // 0 marks the pickup field and any other view gets 1; onDateTimeSelected uses the same
        // numbers to choose the field that receives the result.
        bundle.putInt("resourceId_param", (view.getId() == R.id.ed_new_booking_date_pickup) ? 0 : 1);
        bundle.putString("paramDateDelivery", deliveryDateString);
        bundle.putString(DateTimePickerFragment.timeInsertKey, pickupDateString);

        picker.setArguments(bundle);

        // The picker is shown only when this call returns a non-null context.
        if (AccessController.getContext() != null) {
            picker.show(getSupportFragmentManager(), "TAG");
        }

    }

    /**
     * Search-button handler that validates the form and opens PickupBookingWebview. Both outer
     * branches run the same checks; only the first can stop early to ask for a car-pooling refuse
     * reason.
     */
    @Override
    public void onClick (View v) {

        // Given Java's precedence, both sides of the || also need an ENABLED_DEFAULT_YES state and
        // an unchecked share box. So this branch runs only when car pooling defaults to yes and
        // the user has opted out.
        if (displaySettings.getCarPoolingConf() != null && ((!shareCheckBox.isChecked() && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) || (forceCarPooling && !shareCheckBox.isChecked()) &&
                displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)
                )) {

            // Until a refuse reason is set, a click only opens the refuse dialog and nothing is
            // validated or launched.
            if (refuseReason == null) {
                showRefuseDialog();
            } else {

                // The fields hold two space-separated parts, and the current year is inserted
                // after the first. For example "A B" becomes "A/<year> B". Text without a space
                // yields "", which the empty and order checks below handle.
                String pickupDateString = pickupDateEdit.getText().toString();

                String deliveryDateString = deliveryDateEdit.getText().toString();
                String[] pickupDateParts = pickupDateString.split(" ");

                String[] deliveryDateParts = deliveryDateString.split(" ");

                int year = Calendar.getInstance().get(Calendar.YEAR);
                String pickupDateTime = pickupDateParts.length < 2 ? "" : pickupDateParts[0] + "/" + year + " " + pickupDateParts[1];

                String deliveryDateTime = deliveryDateParts.length < 2 ? "" : deliveryDateParts[0] + "/" + year + " " + deliveryDateParts[1];

                // The minimum is compared in minutes and the maximum in whole days. Because toDays
                // truncates, a 2-day-23-hour span counts as 2 days and passes a maximum of 2,
                // while a 20-minute span fails a 30-minute minimum.
                long minutesDuration = appView.getViewParameters().getMinimumBookingDuration();
                long maxDaysDuration = appView.getViewParameters().getMaximumBookingDuration();

                // The pickup date is always required. An empty delivery date passes only when
                // bookingId is non-null, which is the case when the extras carry a booking id.
                if ((bookingId == null && "".equals(deliveryDateString)) || "".equals(pickupDateString)) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else {
                    // Rejects the pair when DateUtils reports the pickup and delivery order as
                    // invalid, before any duration is computed.
                    if (DateUtils.isOrderInvalid(pickupDateTime, deliveryDateTime)) {
                        Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                    } else {
                        // New bookings get a five-minute grace (1000·60·5 ms) before a date counts
                        // as past. When bookingId is non-null this check is skipped, so an
                        // existing booking with a started pickup can still be changed.
                        if (bookingId == null && (DateUtils.parseDateTime(pickupDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)) || DateUtils.parseDateTime(deliveryDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)))) {
                            Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                        } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(pickupDateTime, deliveryDateTime)) < minutesDuration) {
                            Toast.makeText(this, getString(R.string.invalid_minimum_booking_time, (int) minutesDuration), Toast.LENGTH_LONG).show();
                        } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(pickupDateTime, deliveryDateTime)) > maxDaysDuration) {
                            Toast.makeText(this, getString(R.string.invalid_maximum_booking_time, (int) maxDaysDuration), Toast.LENGTH_LONG).show();
                        } else if (!appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(this.getString(R.string.all_vehicles))) {
                            Toast.makeText(this, getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();
                        } else {

                            // Locals shadow the startDate and endDate fields that onStart fills
                            // from the extras; only these ISO strings go to buildPickupIntent.
                            String startDate = DateUtils.toIsoString(pickupDateTime);

                            String endDate = DateUtils.toIsoString(deliveryDateTime);


                            // The loading dialog covers only the synchronous startActivity call
                            // and is dismissed right after it.
                            LoadingDialog ld = new LoadingDialog(this);
                            ld.showLoading();
                            Intent intent = buildPickupIntent(startDate, endDate);
                            this.startActivity(intent);
                            ld.dismiss();

                        }
                    }
                }
            }
        } else {
            // No refuse reason is needed on this branch; the checks and launch below match the
            // branch above step for step.
            String pickupDateString = pickupDateEdit.getText().toString();

            String deliveryDateString = deliveryDateEdit.getText().toString();
            String[] pickupDateParts = pickupDateString.split(" ");

            String[] deliveryDateParts = deliveryDateString.split(" ");

            int year = Calendar.getInstance().get(Calendar.YEAR);
            String pickupDateTime = pickupDateParts.length < 2 ? "" : pickupDateParts[0] + "/" + year + " " + pickupDateParts[1];

            String deliveryDateTime = deliveryDateParts.length < 2 ? "" : deliveryDateParts[0] + "/" + year + " " + deliveryDateParts[1];

            long minutesDuration = appView.getViewParameters().getMinimumBookingDuration();
            long maxDaysDuration = appView.getViewParameters().getMaximumBookingDuration();

            if ((bookingId == null && "".equals(deliveryDateString)) || "".equals(pickupDateString)) {
                Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
            } else {
                 if (DateUtils.isOrderInvalid(pickupDateTime, deliveryDateTime)) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else {
                    // The five-minute grace and the bookingId exemption work as in the branch
                    // above.
                    if (bookingId == null && (DateUtils.parseDateTime(pickupDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)) || DateUtils.parseDateTime(deliveryDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)))) {
                        Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                    } else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils.durationMillis(pickupDateTime, deliveryDateTime)) < minutesDuration) {
                        Toast.makeText(this, getString(R.string.invalid_minimum_booking_time, (int) minutesDuration), Toast.LENGTH_LONG).show();
                    } else if (TimeUnit.MILLISECONDS.toDays(DateUtils.durationMillis(pickupDateTime, deliveryDateTime)) > maxDaysDuration) {
                        Toast.makeText(this, getString(R.string.invalid_maximum_booking_time, (int) maxDaysDuration), Toast.LENGTH_LONG).show();
                    } else if (!appView.getViewParameters().isVehicleTypeSelectionOptional() && vehicleSpinner.getSelectedItem().toString().equalsIgnoreCase(this.getString(R.string.all_vehicles))) {
                        Toast.makeText(this, getString(R.string.invalid_vehicle_type), Toast.LENGTH_LONG).show();
                    } else {

                        String startDate = DateUtils.toIsoString(pickupDateTime);

                        String endDate = DateUtils.toIsoString(deliveryDateTime);


                        // Same short-lived loading dialog around launching the webview.
                        LoadingDialog ld = new LoadingDialog(this);
                        ld.showLoading();
                        Intent intent = buildPickupIntent(startDate, endDate);
                        this.startActivity(intent);
                        ld.dismiss();

                    }
                }
            }
        }

    }





    /**
     * Receives the result of CreateBookingTask started in onSolutionChosen. On success it asks
     * RentalService for a fresh rental state, handled by ConfigReceiver, and unregisters itself;
     * on error it only unregisters.
     */
    class ErrorReceiver extends SimpleDialogReceiver {
        final CreateBookingActivity activity = CreateBookingActivity.this;
        @Override
        public void handleResponse(Context context, Intent intent) {
            // ConfigReceiver gets an error title and message plus a listener that finishes the
            // screen, for when the state fetch itself fails.
            PendingIntent pendingIntent = new ConfigReceiver(R.string.alert_error_title, R.string.splash_dialog_startup_error, new FinishOnClickListener(this))
                    .getPendingIntent(CreateBookingActivity.this);
            RentalService.getInstance(CreateBookingActivity.this).fetchRentalState(pendingIntent);
            unregister(context);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            unregister(context);
        }

        /**
         * Dismisses loadingDialog when the session is lost.
         */
        @Override
        public void notifySessionLost() {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the form once per creation. The session must hold an app view whose name matches the
     * active one, because later lines read appView's view parameters.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_bookingv2);

        ActionBar actionBar = this.getActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With several name matches the last one wins.
        for (AppView candidate : carsharingSession.getAppViews() ) {
            if (candidate.getName().equalsIgnoreCase(carsharingSession.getActiveAppView())) {
                appView = candidate;
            }
        }

        titleText = (TextView) findViewById(R.id.txt_title_create_booking);
        deliveryDateEdit = (EditText) findViewById(R.id.ed_new_booking_date_delivery);
        pickupDateEdit = (EditText) findViewById(R.id.ed_new_booking_date_pickup);
        vehicleSpinner = (Spinner) findViewById(R.id.spn__new_booking_vehicle);
        intermediateSpinner = (Spinner) findViewById(R.id.spn__new_booking_destinazione);
        depositSpinner = (Spinner) findViewById(R.id.spn__new_booking_deposit);
        destinationSpinner = (Spinner) findViewById(R.id.spn_booking_new_destination);
        depositIntermediateSpinner = (Spinner) findViewById(R.id.spn_booking_deposit_intermediate);
        destinationLabel = (TextView) findViewById(R.id.textView8);
        intermediateLabel = (TextView) findViewById(R.id.textView9);
        depositLabel = (TextView) findViewById(R.id.textView5);
        // These display settings come from the RentalAppState singleton before carsharingSession
        // is reassigned below to that same instance.
        vehicleSelectionEnabled = RentalAppState.getInstance(this).getContextApp().getDisplaySettings().getVehicleSelectionEnabled();
        destinationSelectionEnabled = RentalAppState.getInstance(this).getContextApp().getDisplaySettings().getDestinationSelectionEnabled();
        useDestinationParkingLot = RentalAppState.getInstance(this).getContextApp().getDisplaySettings().getUseDestinationParkingLot();
        showIntermediateDestination = appView.getViewParameters().isShowIntermediateDestination();
        displaySettings = RentalAppState.getInstance(this).getContextApp().getDisplaySettings();
        // The car-pooling heading is hidden when no configuration exists or it is DISABLED.
        if (displaySettings.getCarPoolingConf() == null || displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.DISABLED)) {
            findViewById(R.id.textView7).setVisibility(View.GONE);
        } else {
            findViewById(R.id.textView7).setVisibility(View.VISIBLE);
        }
        carsharingSession = RentalAppState.getInstance(this);
        List<VehicleType> vehicleTypeList = new ArrayList<>();
        // A placeholder sits at index 0, so spinner positions are the session's vehicle-type
        // indices plus one. buildPickupIntent and onStart both rely on this offset.
        vehicleTypeList.add(0,new VehicleType(getString(R.string.all_vehicles)));
        vehicleTypeList.addAll(carsharingSession.getVehicleTypes());

        ArrayAdapter<VehicleType> vehicleSpinnerAdapter = new ArrayAdapter<VehicleType>(
                this, R.layout.spinner_custom_item, vehicleTypeList);
        vehicleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleSpinner.setAdapter(vehicleSpinnerAdapter);
        vehicleSpinner.setBackground(null);
        if (!vehicleSelectionEnabled) {
            vehicleSpinner.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView4)).setVisibility(View.GONE);
        }
        if (appView != null) {
            showVehicleTypeSelection = appView.getViewParameters().isShowVehicleTypeSelection();
        }
        ArrayAdapter<Destinazioni> intermediateAdapter = new ArrayAdapter<Destinazioni>(
                this, R.layout.spinner_custom_item, carsharingSession.getDestinations());
        intermediateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intermediateSpinner.setAdapter(intermediateAdapter);
        intermediateSpinner.setBackground(null);
        // At this point destinationVisible still holds its initial false unless changed elsewhere,
        // so the intermediate spinner and its label are hidden.
        if (!destinationVisible) {
            intermediateSpinner.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textView_destinazione)).setVisibility(View.GONE);
        }
        ztlCheckBox = (CheckBox) findViewById(R.id.chb_ztl);


        // Only lots whose service type equals the active app view's name, ignoring case, are
        // offered.
        parkingLots = new ArrayList<>();
        for(ParkingLot pl : carsharingSession.getParkingLots()) {
            if (pl.getServiceType().equalsIgnoreCase(this.appView.getName())) {
                parkingLots.add(pl);
            }
        }
        destinations = new ArrayList<>();
        // Copy of the session destinations used by onStart to find the position of the
        // intermediate destination from the extras.
        destinations.addAll(RentalAppState.getInstance(this).getDestinations());

        ArrayAdapter<ParkingLot> depositSpinnerAdapter = new ArrayAdapter<ParkingLot>(
                this, R.layout.spinner_custom_item, parkingLots);
        depositSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        depositSpinner.setAdapter(depositSpinnerAdapter);
        depositSpinner.setBackground(null);
        // Deposit and destination spinners share one adapter, so both list the same filtered lots.
        destinationSpinner.setAdapter(depositSpinnerAdapter);
        destinationSpinner.setBackground(null);
        // When the setting is false the destination spinner and label are hidden; otherwise the
        // spinner stays visible and is enabled only if destination selection is enabled.
        if (!useDestinationParkingLot && !("").equals(useDestinationParkingLot) && useDestinationParkingLot != null) {
            destinationSpinner.setVisibility(View.GONE);
            destinationLabel.setVisibility(View.GONE);
        } else {
            if (destinationSelectionEnabled) {
                destinationSpinner.setEnabled(true);
            } else {
                destinationSpinner.setEnabled(false);
            }
        }

        // Shares the intermediate adapter, so this spinner lists the session destinations in the
        // same order as the destinations copy.
        depositIntermediateSpinner.setAdapter(intermediateAdapter);
        depositIntermediateSpinner.setBackground(null);
        // Non-focusable fields block the soft keyboard; dates are entered only through the picker
        // listeners set next.
        deliveryDateEdit.setFocusable(false);
        pickupDateEdit.setFocusable(false);
        deliveryDateEdit.setOnClickListener(new DatePickerClickListener(this));
        pickupDateEdit.setOnClickListener(new PickupDateClickListener(this));
        titleText.setText(this.getResources().getString(R.string.title_create_booking));
        searchButton = (Button) findViewById(R.id.search_booking_button);
        searchButton.setOnClickListener(this);
        // the in-app search (onPickUp) has its own button
        getSupportFragmentManager().beginTransaction().replace(R.id.search_booking_button_ll, PickUpButtonFragment.newInstance("")).commit();
        seatsSpinner = (Spinner) findViewById(R.id.spn_numberOfSeats);
        // The seat values come from a string-array resource; buildPickupIntent parses the selected
        // text as a long.
        ArrayAdapter<CharSequence> seatsAdapter = ArrayAdapter.createFromResource(carsharingSession.getContext(),
                R.array.seats_count_array, R.layout.spinner_custom_item);
        seatsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seatsSpinner.setAdapter(seatsAdapter);
        seatsSpinner.setBackground(null);
        TextView labelSeats = (TextView)findViewById(R.id.textViewSeats);
        shareCheckBox = (CheckBox)findViewById(R.id.chb_share);
        // With no car-pooling configuration these widgets keep their layout defaults and the box
        // starts unchecked.
        if (displaySettings.getCarPoolingConf() != null) {
            CarPoolingConf.State stateCarPooling = displaySettings.getCarPoolingConf().getState();
            if (stateCarPooling.equals(CarPoolingConf.State.DISABLED)) {
                labelSeats.setVisibility(View.GONE);
                shareCheckBox.setVisibility(View.GONE);
                ((RelativeLayout)findViewById(R.id.rl_number_of_seats)).setVisibility(View.GONE);
            } else {
                labelSeats.setVisibility(View.VISIBLE);
                shareCheckBox.setVisibility(View.VISIBLE);
                ((RelativeLayout)findViewById(R.id.rl_number_of_seats)).setVisibility(View.VISIBLE);
            }
            // ENABLED_DEFAULT_YES starts opted in with the seat spinner enabled; any other state
            // starts opted out with it disabled.
            if (stateCarPooling.equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) {
                shareCheckBox.setChecked(Boolean.TRUE);
                seatsSpinner.setEnabled(Boolean.TRUE);
            } else {
                shareCheckBox.setChecked(Boolean.FALSE);
                seatsSpinner.setEnabled(Boolean.FALSE);
            }
        }

            //DATI ERROR CODES
            carsharingSession.fetchErrorCodesDictionary();
            // Stays null unless every link from the session to the car-pooling refuse reasons is
            // present, and refuseAdapter then stays null as well.
            List<ErrorCodeValuePair> refuseReasons = null;

            if (carsharingSession != null && carsharingSession.getErrorCodesDictionary() != null && carsharingSession.getErrorCodesDictionary().getCodesIta()!= null && carsharingSession.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons() != null) {
                refuseReasons = carsharingSession.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons();
            }

            if (refuseReasons != null) {
                refuseAdapter = new ArrayAdapter<>(this, R.layout.spinner_custom_item, refuseReasons);
                refuseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }

            hiddenSpinner = new Spinner(this);
            hiddenSpinner.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            hiddenSpinner.setAdapter(refuseAdapter);

            // Attached after the initial setChecked calls above, so those defaults do not reach
            // this listener.
            shareCheckBox.setOnCheckedChangeListener(new CreateBookingCheckedListener(this));

    }

    /**
     * The action-bar up arrow enabled in onCreate simply finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Handles the rental state fetched after a booking is created. It stores the map in the
     * session and closes the screen with RESULT_CANCELED.
     */
    private class ConfigReceiver extends SimpleDialogReceiver {

        public ConfigReceiver(int title, int message, View.OnClickListener listener) {
            super(title, message, listener);
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            loadingDialog.dismiss();
            // The "data" extra must be a serialized Map<String, Object>; the cast is unchecked.
            @SuppressWarnings("unchecked")
            Map<String, Object> rentalState = (Map<String, Object>) intent.getExtras().getSerializable("data");
            carsharingSession.updateState(rentalState);
            CreateBookingActivity.this.setResult(Activity.RESULT_CANCELED);
            CreateBookingActivity.this.finish();
        }
    }

    /**
     * Stops the in-app search receiver while the screen is paused; the null check covers a screen
     * where no search has run.
     */
    @Override
    protected void onPause() {
        if (searchReceiver != null)
            searchReceiver.unregister(this);

        super.onPause();
    }

    /**
     * Runs on every return to the foreground, so the extras are applied again each time. That
     * resets the ZTL box and, when a start date was passed, both date fields.
     */
    @Override
    protected void onStart() {
        // INVISIBLE rather than GONE keeps the ZTL row's space in the layout.
        if (!carsharingSession.getContextApp().getDisplaySettings().getShowZtlOption()) {
            ((TextView) findViewById(R.id.textView6)).setVisibility(View.INVISIBLE);
            ztlCheckBox.setVisibility(View.INVISIBLE);
        }
        Bundle data = this.getIntent().getExtras();
        if (data!=null){
            this.startDate = data.getString("data_start");
            this.endDate = data.getString("data_end");
            this.isZtl = data.getBoolean("isZtl",false);
            this.depositParkingLot = (ParkingLot)data.getSerializable("deposit");
            this.destinationParkingLot = (ParkingLot)data.getSerializable("destination");
            this.vehicleType = (VehicleType) data.getSerializable("typeVehicle");
            this.intermediateDestination = (Destinazioni) data.getSerializable("intermediate");
            this.plate = data.getString("targa");
            // bookingId stays null without the key, as when the map passes only a parking lot.
            // buildPickupIntent sends modifyBookingId only when it is above 0.
            bookingId = data.containsKey("globalIdBooking") ? data.getLong("globalIdBooking") : null;
            if (bookingId != null && bookingId > 0) titleText.setText(R.string.title_modify_booking);
            // Positions come from the filtered lot list that backs the deposit spinner.
            depositSpinner.setSelection(parkingLots.indexOf(depositParkingLot));
            depositSpinner.setOnItemSelectedListener(new ParkingLotSelectionListener(this));
            // With a plate the deposit, pickup date and vehicle type are locked and only the
            // remaining fields stay editable.
            if (this.plate!= null) {
                depositSpinner.setEnabled(false);
                pickupDateEdit.setEnabled(false);
                vehicleSpinner.setEnabled(false);
                // The +1 skips the placeholder at position 0; a type absent from the session list
                // gives -1 + 1 = 0, the "all vehicles" entry.
                vehicleSpinner.setSelection(RentalAppState.getInstance(this).getVehicleTypes().indexOf(vehicleType)+1);
            } else {
                depositSpinner.setEnabled(true);
                pickupDateEdit.setEnabled(true);
                vehicleSpinner.setEnabled(true);
            }

            if (destinationSelectionEnabled) {
                intermediateSpinner.setEnabled(true);
                intermediateSpinner.setSelection(parkingLots.indexOf(depositParkingLot));
            } else {
                intermediateSpinner.setEnabled(false);
                intermediateSpinner.setSelection(parkingLots.indexOf(depositParkingLot));
            }
            intermediateSpinner.setOnItemSelectedListener(new ParkingLotSpinnerListener(this));
            // Without an intermediate destination in the extras, its spinner and label are hidden.
            if (this.intermediateDestination !=null) {
                depositIntermediateSpinner.setSelection(destinations.indexOf(intermediateDestination));
            } else {
                intermediateLabel.setVisibility(View.GONE);
                depositIntermediateSpinner.setVisibility(View.GONE);
            }
            depositIntermediateSpinner.setOnItemSelectedListener(new DestinationSpinnerListener(this));
            // The fields show the short format that onClick and onPickUp later split on a
            // space and extend with the year.
            // The map sends only its lot; the dates come with a booking to change.
            if (this.startDate != null) {
            pickupDateEdit.setText(DateUtils.formatShortDateTime(this.startDate));
            deliveryDateEdit.setText(DateUtils.formatShortDateTime(this.endDate));
            }
            ztlCheckBox.setChecked(this.isZtl);




        }

        super.onStart();
    }

    /**
     * Receives the outcome of the SearchBookingTask started in onPickUp and picks one of three
     * dialogs: confirm the first solution, list the alternatives, or report an empty search.
     */
    class SearchResultReceiver extends SimpleDialogReceiver {
        final CreateBookingActivity activity = CreateBookingActivity.this;

        @Override
        public void handleResponse (Context context, Intent intent) {
            SearchBooking result = (SearchBooking) intent.getSerializableExtra("data");
            // Only the first solution is offered for confirmation.
            if (!result.getListaSoluzioni().isEmpty() ){
                Solution sol = (Solution) result.getListaSoluzioni().get(0);
                //Messaggio
                String label;
                // Solutions needing authorization use the warning texts. With vehicle selection
                // on, the vehicle type label is the first format argument; otherwise only the
                // start, end and deposit are passed.
                if (sol.isDaAutorizzare()){
                    if (vehicleSelectionEnabled) {
                        label = String.format(CreateBookingActivity.this.getResources().getString(R.string.messege_car_found_warning_fuori_orario), sol.getVehicleType().getLabel(), DateUtils.formatDateTime(sol.getDataStart()), DateUtils.formatDateTime(sol.getDataEnd()), sol.getDepositi().getName());
                    } else {
                        label = String.format(CreateBookingActivity.this.getResources().getString(R.string.messege_car_found_warning_fuori_orario_nocar),DateUtils.formatDateTime(sol.getDataStart()), DateUtils.formatDateTime(sol.getDataEnd()), sol.getDepositi().getName());
                    }
                } else {
                    if (vehicleSelectionEnabled)  {
                        label = String.format(CreateBookingActivity.this.getResources().getString(R.string.messege_car_find), sol.getVehicleType().getLabel(), DateUtils.formatDateTime(sol.getDataStart()), DateUtils.formatDateTime(sol.getDataEnd()), sol.getDepositi().getName());
                    } else {
                        label = String.format(CreateBookingActivity.this.getResources().getString(R.string.messege_car_find_nocar),DateUtils.formatDateTime(sol.getDataStart()), DateUtils.formatDateTime(sol.getDataEnd()), sol.getDepositi().getName());
                    }
                }
                // The return skips the debug dump below, which therefore logs only alternative and
                // empty results.
                DialogFactory.createNewBookingConfirmDialog(CreateBookingActivity.this, new BookingSearchClickListener(this, result), label);
                return;
            } else if (!result.getListaAlternative().isEmpty()) {
                showAlternatives(result.getListaAlternative());
            } else {
                showEmptySearchDialog(null);
            }
            com.google.gson.Gson json = new com.google.gson.Gson();

            DebugLog.error("REsponseBookingList", json.toJson(result));


        }

        /**
         * A failed search reuses the empty-result dialog, passing the translated server message.
         */
        @Override
        public void showErrorDialog(Context context, Intent intent) {
            DebugLog.error("Search booking failed","Failed");
            showEmptySearchDialog(translate(intent.getExtras().getString("message")));
        }

        /**
         * Dismisses loadingDialog when the session is lost.
         */
        @Override
        public void notifySessionLost() {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null message becomes the standard empty-result text. A message containing "ERROR CODE" is
     * appended to that text in parentheses, as in "<empty text> (ERROR CODE x)", and any other
     * message is used unchanged.
     */
    void showEmptySearchDialog(String message) {
        CustomAlertDialog customDialog = new CustomAlertDialog(this);
        Resources resources = getResources();
        if (message == null) {
            message = getResources().getString(R.string.empty_search_result);
        } else if (message.contains("ERROR CODE")) {
            message = getResources().getString(R.string.empty_search_result) + " (" + message +")";}
        // The app's own not-found text is appended directly, without a separator, whenever it is
        // non-empty.
        if (carsharingSession.getContextApp().getSolutionNotFoundMessage().length() > 0) {
            message +=  carsharingSession.getContextApp().getSolutionNotFoundMessage();
        }
        customDialog.setTitle(resources.getString(R.string.label_empty_solution));
        customDialog.setMessage(message);
        customDialog.setIconResources(R.drawable.matita, -1, -1);
        customDialog.setWideButtons(true);
        customDialog.setPositiveButton(R.string.label_modify_criteria, new DialogDismissListener2(this, customDialog));

        customDialog.show();
    }

    /**
     * Offers the alternative solutions through ShowItemsClickListener or lets the user dismiss and
     * change the criteria.
     */
    private void showAlternatives(List<Solution> solutions) {
        CustomAlertDialog customDialog = new CustomAlertDialog(this);
        Resources resources = getResources();
        customDialog.setTitle(resources.getString(R.string.label_empty_solution));
        customDialog.setMessage(resources.getString(R.string.messege_empty_solution));
        customDialog.setIconResources(R.drawable.matita, R.drawable.alternative, -1);
        customDialog.setPositiveButton(R.string.label_alternative_list, new ShowItemsClickListener(this, customDialog,solutions));
        customDialog.setNegativeButton(R.string.label_modify_criteria, new DismissClickListener(this, customDialog));
        customDialog.show();
    }


    /**
     * Builds the intent that opens the online booking webview with the selected criteria.
     */
    private Intent buildPickupIntent(String startDate, String endDate) {
        // Each extra is added only when it carries a real choice, so the webview gets just the
        // criteria that were set.
        Intent intent = new Intent(carsharingSession.getContext(), PickupBookingWebview.class);

        // Lot ids of 0 or less are not sent, for either the deposit or the destination.
        if ( ((ParkingLot) depositSpinner.getSelectedItem()).getId() > 0) {
            intent.putExtra("parkingLotId", ((ParkingLot) depositSpinner.getSelectedItem()).getId());
        }
        if ( ((ParkingLot) destinationSpinner.getSelectedItem()).getId() > 0) {
            intent.putExtra("destinationParkingLotId", ((ParkingLot) destinationSpinner.getSelectedItem()).getId());
        }

        if (startDate != null && startDate.length() > 0)
            intent.putExtra("startDate", startDate);

        if (endDate != null && endDate.length() > 0)
            intent.putExtra("endDate", endDate);

        // Position 0 is the "all vehicles" placeholder, so a vehicle type is sent only for a real
        // selection.
        if (showVehicleTypeSelection && vehicleSpinner.getSelectedItemPosition() > 0)
            intent.putExtra("vehicleType", (VehicleType) vehicleSpinner.getSelectedItem());

        if (showIntermediateDestination && ((Destinazioni) depositIntermediateSpinner.getSelectedItem()).getId() > 0)
            intent.putExtra("intermediateParkingLotId", ((Destinazioni) depositIntermediateSpinner.getSelectedItem()).getId());

        // Car pooling and the seat count go out only when the share box is both checked and
        // visible. The seat text must parse as a long or this throws NumberFormatException.
        if (shareCheckBox.isChecked() && shareCheckBox.getVisibility() == View.VISIBLE) {
            intent.putExtra("carPooling", shareCheckBox.isChecked());
            intent.putExtra("seatsCount", Long.parseLong(seatsSpinner.getSelectedItem().toString()));
        }

        // The refuse code is sent only when car pooling defaults to yes, the user opted out and a
        // reason was chosen.
        if (displaySettings.getCarPoolingConf() != null && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES) && !shareCheckBox.isChecked()) {
            if (refuseReason != null)
                intent.putExtra("carPoolingRefuseReasons", refuseReason.getCode());
        }

        if (bookingId != null && bookingId > 0) {
            intent.putExtra("modifyBookingId", bookingId);
        }
        return intent;
    }



    /**
     * Position follows the resourceId_param numbers set in datePickerHandler: 0 fills pickup, 1
     * fills delivery, and anything else is ignored.
     */
    @Override
    public void onDateTimeSelected(int position, String result) {
        switch (position) {
            case 0: pickupDateEdit.setText(result);
                break;
            case 1: deliveryDateEdit.setText(result);
                break;
            default: break;
        }
    }

    /**
     * Re-enables both date fields, including a pickup field that onStart disabled for a plate.
     */
    @Override
    public void onCancel() {
        deliveryDateEdit.setEnabled(true);
        pickupDateEdit.setEnabled(true);

    }

    /**
     * Books the solution picked in ChooseBookingDialog; ErrorReceiver then refreshes the rental
     * state and closes the screen.
     */
    @Override
    public void onSolutionChosen(Solution solution) {
        // bookingId is passed through unchanged and is null unless the extras carried one.
        AuthorityResponseReceiver receiver = new ErrorReceiver();
        new CreateBookingTask(receiver.getPendingIntent(this), this, solution, bookingId).doExecute();
    }

    /**
     * Same re-enabling of both date fields as onCancel.
     */
    @Override
    public void onConfirm() {
        deliveryDateEdit.setEnabled(true);
        pickupDateEdit.setEnabled(true);
    }

    /**
     * In-app search with lighter checks than onClick. Delivery is always required and the
     * five-minute past check applies even when bookingId is set, but duration limits and the
     * vehicle-type requirement are not checked.
     */
    @Override
    public void onPickUp() {
        String pickupDateString = pickupDateEdit.getText().toString();

        String deliveryDateString = deliveryDateEdit.getText().toString();
        String[] pickupDateParts = pickupDateString.split(" ");

        String[] deliveryDateParts = deliveryDateString.split(" ");

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String pickupDateTime = pickupDateParts.length < 2 ? "" : pickupDateParts[0]+"/"+year+" "+pickupDateParts[1];

        String deliveryDateTime = deliveryDateParts.length < 2 ? "" : deliveryDateParts[0]+"/"+year+" "+deliveryDateParts[1];
        if ("".equals(deliveryDateString) || "".equals(pickupDateString)) {
            Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
        } else {
            if (DateUtils.isOrderInvalid(pickupDateTime, deliveryDateTime)){
                Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
            } else {
                if (DateUtils.parseDateTime(pickupDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)) || DateUtils.parseDateTime(deliveryDateTime).isBefore(org.joda.time.DateTime.now().minus(1000L * 60 * 5)) ) {
                    Toast.makeText(this, R.string.invalid_date, Toast.LENGTH_LONG).show();
                } else {
                    String startDate = DateUtils.toIsoString(pickupDateTime);

                    String endDate = DateUtils.toIsoString(deliveryDateTime);


                    SearchSolutionCriteria searchSC = new SearchSolutionCriteria();
                    // bookingId may be null here when the extras carried no booking id.
                    searchSC.setIdBooking(bookingId);
                    searchSC.setDateEnd(endDate);
                    searchSC.setDateStart(startDate);
                    searchSC.setZtl(ztlCheckBox.isChecked());
                    searchSC.setIdDeposit(((ParkingLot)depositSpinner.getSelectedItem()).getId());
                    // With vehicle selection on, the selection is sent as is, which may be the
                    // "all vehicles" placeholder.
                    if (vehicleSelectionEnabled)
                        searchSC.setVehicleType((VehicleType) vehicleSpinner.getSelectedItem());
                    if (destinationVisible) {
                        searchSC.setIdDestinazione(((Destinazioni)intermediateSpinner.getSelectedItem()).getId());
                    }

                    // Kept in the field so onPause can unregister it; each search replaces the
                    // previous receiver.
                    searchReceiver = new SearchResultReceiver();
                    PendingIntent pi = searchReceiver.getPendingIntent(this);
                    AuthenticatedRequestTask task = new SearchBookingTask(pi, this, searchSC);
                    // Stored in the field so ConfigReceiver and the receivers' notifySessionLost
                    // handlers can dismiss it.
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.showLoading();
                    task.doExecute();
                }
            }


        }



    }
    @Override
    protected String getScreenName() {
        return "CreateBooking";
    }


}
