/*
 * Drives the screen that collects the parameters of a new or modified booking and hands them to a
 * web view for pick-up. onCreate builds the spinners from the session's vehicle types,
 * destinations and the parking lots of the active app view, applies the display and car pooling
 * settings, and prefills pickup and delivery times rounded to quarter hours; onStart then overlays
 * the values of an existing booking when the launching intent carries extras. Date pickers write
 * back through onDateTimeSelected, and the pick-up button reaches onPickUp, which validates the
 * dates and, when car pooling is on by default but declined, demands a refuse reason through a
 * dialog before buildBookingIntent starts PickupBookingWebview. A chosen solution instead runs
 * CreateBookingTask, whose response passes through ErrorReceiver and SaveDataReceiver, which
 * refreshes the session state and closes the screen. currentView, resolved in onCreate, must be
 * set before any later callback runs.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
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
import com.lorsalia.whitelabel.carsharing.fragments.PickUpButtonFragment;
import com.lorsalia.whitelabel.carsharing.fragments.booking.ParkingLotBookingFragment;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.DisplayFlags;
import com.lorsalia.whitelabel.carsharing.model.ErrorCodeValuePair;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.model.VehicleType;
import com.lorsalia.whitelabel.carsharing.model.b2b_model.CarPoolingConf;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.CreateBookingTask;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.AbstractDateTime;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for the date-time picker fragment (both the selection and the dialog
 * confirm/cancel callbacks), the booking solution dialog and the pick-up button fragment, so those
 * fragments call back into this activity directly.
 */
public class CreateBookingActivity_B2B extends BaseCarsharingActivity
		implements DateTimePickerFragment.OnDateTimeSelectedListener,
		ChooseBookingDialog.SolutionChooser, PickUpButtonFragment.OnPickUpListener,
		DateTimePickerFragment.DateTimeDialogListener {

	private TextView titleView;
	private String defaultText = "";
	EditText pickupDateField;
	EditText deliveryDateField;
	private Spinner vehicleSpinner;
	private Spinner depositSpinner;
	private Spinner intermediateSpinner;
	private Spinner destinationSpinner;
	private CheckBox shareCheckBox;
	private LoadingDialog loadingDialog;
	private BaseReceiver lifecycleHandler;
	/**
	 * Stays null for a new booking; onStart fills it from the "globalIdBooking" extra (0 when
	 * absent) and onSolutionChosen passes it to CreateBookingTask.
	 */
	private Long bookingId = null;
	private boolean showDestinationSelection;
	private boolean showVehicleTypeSelection;
	private DisplayFlags displaySettings;
	private ParkingLot mapParkingLot;
	/**
	 * App view whose name matches the session's active view, compared case-insensitively; its view
	 * parameters supply the minimum and maximum booking durations and the visibility flags used
	 * across this screen.
	 */
	private AppView currentView;
	private Boolean showParkingLotEnd;
	private TextView depositLabel;
	private Boolean showIntermediateDestination;
	private TextView intermediateLabel;
	private boolean firstLoad = true;
	private Boolean vehicleSelectionEnabled;
	private Boolean destinationSelectionEnabled;
	private CheckBox ztlCheckBox;
	/**
	 * Only the session parking lots whose service type equals the current view's name; the same
	 * list backs both the start and the destination lot spinners, and onStart looks up an incoming
	 * deposit in it by indexOf.
	 */
	List<ParkingLot> parkingLots;
	Spinner seatsSpinner;
	Spinner destinationDepositSpinner;
	private Boolean carPoolingRefused = false;

	/**
	 * Opens the date-time picker for either field, handing over both current field texts so the
	 * picker can start from them, plus a flag telling onDateTimeSelected which field the picked
	 * value belongs to.
	 */
	final void datePickerHandler(View view) {
		DateTimePickerFragment newFragment = new DateTimePickerFragment(
				CreateBookingActivity_B2B.this);
		Bundle bundle = new Bundle();

		String pickupDate = pickupDateField.getText().toString();
		String deliveryDate = deliveryDateField.getText().toString();
		// 0 means the pickup field was tapped and any other view gives 1 for the delivery field;
		// these match the cases in onDateTimeSelected.
		bundle.putInt("resourceId_param", view.getId() == R.id.ed_new_booking_date_pickup ? 0 : 1);
		bundle.putString(DateTimePickerFragment.timeInsertKey, pickupDate);
		bundle.putString("paramDateDelivery", deliveryDate);
		// passes the current dates to the picker
		newFragment.setArguments(bundle);

		if (AccessController.getContext() != null) {
			newFragment.show(getSupportFragmentManager(), "TAG");
		}
	}

	/**
	 * Built in onCreate only when the session's error code dictionary provides car pooling refuse
	 * reasons; it feeds the spinner inside the refuse dialog.
	 */
	private ArrayAdapter<ErrorCodeValuePair> refuseReasonsAdapter;
	/**
	 * Reason the user gave for declining car pooling; onPickUp stays on the refuse dialog path
	 * while it is null, and buildBookingIntent forwards its code.
	 */
	ErrorCodeValuePair selectedRefuseReason;
	private Spinner refuseReasonsSpinner;

	/**
	 * Asks why the user declines car pooling: the dialog lists the reasons from
	 * refuseReasonsAdapter, and confirm and cancel go to BookingDialogConfirmListener and
	 * BookingRefuseCancelListener, each given this activity and the dialog. The dialog is shown
	 * here and the method returns null.
	 */
	private Dialog showRefuseDialog() {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
		customAlertDialog.setTitle(getString(R.string.car_pooling_refuse));
		customAlertDialog.setMessageResource(R.string.car_pooling_refuse_question);
		customAlertDialog.setPositiveButton(R.string.label_new_booking_confirm, new BookingDialogConfirmListener(this,customAlertDialog));
		customAlertDialog.setNegativeButton(R.string.label_new_booking_cancel, new BookingRefuseCancelListener(this, customAlertDialog));
		customAlertDialog.setSpinnerAdapter(refuseReasonsAdapter);
		customAlertDialog.show();
		return null;
	}

	/**
	 * Resolves currentView again from the session and copies its vehicle type, intermediate
	 * destination and end parking lot flags. The loop does not stop at the first match, so with
	 * duplicate names the last matching view wins; when none matches, currentView and the flags
	 * keep their previous values.
	 */
	public void loadViewParameters() {
		for (AppView av : this.carsharingSession.getAppViews()) {
			if(av.getName().equalsIgnoreCase(this.carsharingSession.getActiveAppView())){
				this.currentView = av;
			}
		}
		if(currentView != null) {
			showVehicleTypeSelection = currentView.getViewParameters().isShowVehicleTypeSelection();
			showIntermediateDestination = currentView.getViewParameters().isShowIntermediateDestination();
			showParkingLotEnd= currentView.getViewParameters().isShowParkingLotEnd();
		}
	}
	boolean refuseRequired = false;
	/**
	 * Builds the whole form in a fixed order: the active view and display settings come first
	 * because every visibility decision below reads them, the spinners are filled next, and the
	 * date fields are prefilled last from the view's minimum booking duration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_booking_b2b);

		// The code below dereferences currentView without a check, so the active view name must
		// match one of the session's app views.
		for (AppView av : this.carsharingSession.getAppViews()) {
			if(av.getName().equalsIgnoreCase(this.carsharingSession.getActiveAppView())){
				this.currentView = av;
			}
		}
		displaySettings = carsharingSession.getContextApp().getDisplaySettings();
		// displaySettings has already been read through the previous session reference; from here
		// on the field points to the instance returned by RentalAppState.getInstance.
		this.carsharingSession = RentalAppState.getInstance(this);
		vehicleSelectionEnabled = displaySettings.getVehicleSelectionEnabled();
		destinationSelectionEnabled = displaySettings.getDestinationSelectionEnabled();
		showParkingLotEnd= currentView.getViewParameters().isShowParkingLotEnd();
		showIntermediateDestination = currentView.getViewParameters().isShowIntermediateDestination();

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The label is hidden when there is no car pooling configuration or its state is DISABLED,
		// and shown otherwise.
		if(displaySettings.getCarPoolingConf() == null || displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.DISABLED)){
			findViewById(R.id.textView7).setVisibility(View.GONE);

		}else{
			findViewById(R.id.textView7).setVisibility(View.VISIBLE);
		}
		this.titleView = (TextView) findViewById(R.id.txt_title_create_booking);
		this.deliveryDateField = (EditText) findViewById(R.id.ed_new_booking_date_delivery);
		this.pickupDateField = (EditText) findViewById(R.id.ed_new_booking_date_pickup);
		this.intermediateLabel  = (TextView) findViewById(R.id.textView9);

		vehicleSpinner = (Spinner) findViewById(R.id.spn__new_booking_vehicle);
		List<VehicleType> vehicleTypes = new ArrayList<>();
		// Index 0 is a placeholder meaning any vehicle; buildBookingIntent only sends a vehicle
		// type for positions above 0, and onPickUp rejects the placeholder when the view makes the
		// type mandatory.
		vehicleTypes.add(0, new VehicleType(getString(R.string.all_vehicles)));
		vehicleTypes.addAll(this.carsharingSession.getVehicleTypes());
		ArrayAdapter<VehicleType> vehicleSpinnerAdapter = new ArrayAdapter<>(
				carsharingSession.getContext(), R.layout.spinner_custom_item,
				vehicleTypes);
		vehicleSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(vehicleSpinnerAdapter);
		vehicleSpinner.setBackground(null);
		if(!vehicleSelectionEnabled){
			vehicleSpinner.setVisibility(View.GONE);
			TextView vehicleLabel = (TextView) findViewById(R.id.textView4);
			vehicleLabel.setVisibility(View.GONE);
		}

		ztlCheckBox = (CheckBox) findViewById(R.id.chb_ztl);

		parkingLots = new ArrayList<>();
		// Matching is case-insensitive on the service type string, so lots of other services never
		// appear in either lot spinner.
		for (ParkingLot p : this.carsharingSession.getParkingLots()) {
			if (p.getServiceType().equalsIgnoreCase(currentView.getName())) {
					parkingLots.add(p);
				}

		}

		this.intermediateSpinner =  (Spinner) findViewById(R.id.spn_booking_deposit_intermediate);
		ArrayAdapter<Destinazioni> intermediateSpinnerAdapter = new ArrayAdapter<>(
				this, R.layout.spinner_custom_item,
				this.carsharingSession.getDestinations());
		intermediateSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intermediateSpinner.setAdapter(intermediateSpinnerAdapter);
		intermediateSpinner.setBackground(null);
		// The intermediate spinner is still filled when hidden; buildBookingIntent reads it only
		// when showIntermediateDestination is set.
		if(!showIntermediateDestination){
			intermediateSpinner.setVisibility(View.GONE);
			intermediateLabel.setVisibility(View.GONE);
		}

		this.depositSpinner = (Spinner) findViewById(R.id.spn__new_booking_deposit);
		ArrayAdapter<ParkingLot> depositSpinnerAdapter = new ArrayAdapter<>(
				this, R.layout.spinner_custom_item,
				parkingLots);
		depositSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		depositSpinner.setAdapter(depositSpinnerAdapter);
		depositSpinner.setBackground(null);

		depositSpinner.setOnItemSelectedListener(new ParkingLotSelectionListener2(this));
		depositLabel  = (TextView)findViewById(R.id.textView8);

		destinationDepositSpinner = (Spinner)findViewById(R.id.spn_booking_deposit);
		// When the end parking lot is shown, whether the user may change it follows the
		// destination selection setting; otherwise spinner and label are removed from the layout.
		if (showParkingLotEnd || "".equals(showParkingLotEnd) || showParkingLotEnd == null) {

			if(destinationSelectionEnabled){
				destinationDepositSpinner.setEnabled(true);
			}else{
				destinationDepositSpinner.setEnabled(false);
			}

		} else {
			destinationDepositSpinner.setVisibility(View.GONE);
			depositLabel.setVisibility(View.GONE);
		}
		// Sharing depositSpinnerAdapter means the destination offers exactly the same lots as the
		// start, in the same order.
		destinationDepositSpinner.setAdapter(depositSpinnerAdapter);
		destinationDepositSpinner.setBackground(null);

		// Non-focusable fields never open the keyboard, so a tap only reaches the click listeners
		// that open the picker, and the texts keep the format this activity writes.
		deliveryDateField.setFocusable(false);
		pickupDateField.setFocusable(false);
		deliveryDateField.setOnClickListener(new DatePickerButtonClickListener(this));
		pickupDateField.setOnClickListener(new DatePickerFieldClickListener(this));

		titleView.setText(getResources().getString(R.string.title_create_booking));
		// Puts the pick-up button into its container; pressing it reaches onPickUp through
		// PickUpButtonFragment.OnPickUpListener.
		PickUpButtonFragment fragment = PickUpButtonFragment.newInstance("");
		showFragment(fragment);

		seatsSpinner = (Spinner)findViewById(R.id.spn_numberOfSeats);
		// Seat counts come from a string array resource; buildBookingIntent parses the selected
		// entry with Long.parseLong, so every entry there must be a plain integer.
		ArrayAdapter<CharSequence> seatSpinnerAdapter = ArrayAdapter.createFromResource(this.carsharingSession.getContext(), R.array.seats_count_array, R.layout.spinner_custom_item);
		seatSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		seatsSpinner.setAdapter(seatSpinnerAdapter);
		seatsSpinner.setBackground(null);

		TextView seatsLabel = (TextView) findViewById(R.id.textViewSeats);
		shareCheckBox = (CheckBox) findViewById(R.id.chb_share);

		// With no car pooling configuration these views keep their layout defaults. DISABLED hides
		// the seat count, its label and the share checkbox; any other state shows them.
		if(displaySettings.getCarPoolingConf() != null) {
			CarPoolingConf.State carPoolingState = displaySettings.getCarPoolingConf().getState();
			if(carPoolingState.equals(CarPoolingConf.State.DISABLED)){
				seatsLabel.setVisibility(View.GONE);
				shareCheckBox.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.rl_number_of_seats)).setVisibility(View.GONE);
			}else{
				seatsLabel.setVisibility(View.VISIBLE);
				shareCheckBox.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.rl_number_of_seats)).setVisibility(View.VISIBLE);
			}

			// Only ENABLED_DEFAULT_YES starts with sharing ticked and the seat count editable;
			// every other state starts unticked with the seat spinner disabled.
			if(carPoolingState.equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)){
				shareCheckBox.setChecked(true);
				seatsSpinner.setEnabled(true);
			}else{
				shareCheckBox.setChecked(false);
				seatsSpinner.setEnabled(false);
			}
		}

		// Reasons are taken only when the dictionary, its Ita codes and the refuse reason list are
		// all present; otherwise refuseReasons stays null and no adapter is built.
		carsharingSession.fetchErrorCodesDictionary();
		List<ErrorCodeValuePair> refuseReasons = null;
		if(carsharingSession != null && (carsharingSession.getErrorCodesDictionary() != null)) {
			if(carsharingSession.getErrorCodesDictionary().getCodesIta() != null)
				if(carsharingSession.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons() != null)
					refuseReasons = carsharingSession.getErrorCodesDictionary().getCodesIta().getCarPoolingRefuseReasons();

		}
		if(refuseReasons != null) {
				refuseReasonsAdapter = new ArrayAdapter<>(CreateBookingActivity_B2B.this, R.layout.spinner_custom_item, refuseReasons);
				refuseReasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				refuseReasonsSpinner = new Spinner(CreateBookingActivity_B2B.this);
				refuseReasonsSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				refuseReasonsSpinner.setAdapter(refuseReasonsAdapter);

		}
		shareCheckBox.setOnCheckedChangeListener(new BookingCheckedChangeListener(this));

		// Minimum booking duration in minutes, used below to place the default delivery time after
		// the pickup time.
		long minutes =  currentView.getViewParameters().getMinimumBookingDuration();
		currentView.getViewParameters().getMaximumBookingDuration();

		//new date fields set up algoritm
		DateTime today = new DateTime();
		String mese = DateUtils.padTwoDigits(today.getMonthOfYear());
		String giorno = DateUtils.padTwoDigits(today.getDayOfMonth());

		// The pickup default is the current quarter hour plus one quarter: integer division drops
		// the remainder, so at 37 minutes 37/15 = 2, 2*15 = 30 and minT = 45; any minute from 45
		// to 59 gives 60.
		int hours = LocalTime.now().getHourOfDay();
		int minutesToday = LocalTime.now().getMinuteOfHour();
		int minT = Math.round(minutesToday/15)*15;
		minT += 15;

		//calcolo fine
		AbstractDateTime fineData = today.plusMinutes(Integer.parseInt(minutes+""));

		// The delivery default is rounded the same way from now plus the minimum duration: with
		// now at 10:37 and a 60-minute minimum, fineData is 11:37 and minMinR becomes 45, giving
		// 11:45.
		int ore = fineData.getHourOfDay();
		int mi = fineData.getMinuteOfHour();
		int minMinR = Math.round(mi/15)*15;
		minMinR +=15;

		// A day is added to the delivery date when its hour is 23 or later and either rounding
		// reached 60, since the time then rolls past midnight to 00:00.
		DateTime fineGiorno = new DateTime(fineData).plusDays(ore >= 23 && (minT == 60 || minMinR == 60) ? 1 : 0);
		String mm = DateUtils.padTwoDigits(fineGiorno.getMonthOfYear());
		String gg = DateUtils.padTwoDigits(fineGiorno.getDayOfMonth());

		// A result of 60 cannot be shown as minutes, so the pickup moves to hours + 1 at :00, or
		// to 00:00 of the next day when hours is 23 or more.
		if(minT == 60) {
			String newHours = DateUtils.padTwoDigits(hours+1);

			String t = giorno+"/"+mese+" "+newHours+":"+"00";

			// At 23:50, for example, hours+1 would read 24, so the pickup is rewritten to 00:00
			// with the next day's day and month.
			if(hours>=23) {
				giorno = DateUtils.padTwoDigits(today.plusDays(1).getDayOfMonth());
				mese = DateUtils.padTwoDigits(today.plusDays(1).getMonthOfYear());
				t = giorno+"/"+mese+" "+DateUtils.padTwoDigits(0)+":"+"00";
			}

			String beginDate = t;
			// With minT at 60 the delivery is set to the next full hour after fineData's hour, or
			// 00 when that hour is 23 or later, even if minMinR is below 60.
			String endDate =  gg+"/"+mm+" "+DateUtils.padTwoDigits(ore<23?(ore+1):0)+ ":"+ "00";

			pickupDateField.setText(beginDate);
			deliveryDateField.setText(endDate);
		}else{
			// In this branch minT is 15, 30 or 45, so it already has two digits and needs no
			// padding; the same holds for minMinR in the inner else.
			String t = giorno+"/"+mese+" "+DateUtils.padTwoDigits(hours)	+ ":"+ minT;

			// Now at 10:20 with a 30-minute minimum gives pickup 10:30 and an end of 10:50, whose
			// rounding reaches 60, so delivery becomes 11:00.
			if(minMinR== 60) {
				String dateEnd = gg + "/" + mm + " " + DateUtils.padTwoDigits(ore<23?(ore+1):0) + ":" + "00";
				String beginDate = t;
				String endDate = dateEnd;
				pickupDateField.setText(beginDate);
				deliveryDateField.setText(endDate);
			}else {
				String dateEnd = gg + "/" + mm + " " + DateUtils.padTwoDigits(ore) + ":" + minMinR;
				String beginDate = t;
				String endDate = dateEnd;
				pickupDateField.setText(beginDate);
				deliveryDateField.setText(endDate);
			}
		}


		// This call is what sets showVehicleTypeSelection, which buildBookingIntent checks before
		// sending a vehicle type.
		this.loadViewParameters();
	}

	/**
	 * Returns true without inflating any items, so no menu entries are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/** Gestione del click sul tasto "freccia indietro" in home */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Unregisters lifecycleHandler when one is set, so it receives nothing while the activity is
	 * paused.
	 */
	@Override
	protected void onPause() {
		if (this.lifecycleHandler != null) {
			this.lifecycleHandler.unregister(this);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		// The ZTL label and checkbox become INVISIBLE, not GONE, so they still take their space in
		// the layout.
		if (!carsharingSession.getContextApp().getDisplaySettings().getShowZtlOption()) {
			TextView ztlLable = (TextView) findViewById(R.id.textView6);
			ztlLable.setVisibility(View.INVISIBLE);
			ztlCheckBox.setVisibility(View.INVISIBLE);
		}

		// Any extras mark the screen as editing an existing booking: the title changes and the
		// booking id, dates, deposit and ZTL flag from the extras override the defaults set in
		// onCreate. This runs on every start, so returning to the activity applies these values
		// again.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.titleView.setText(R.string.title_modify_booking);
			bookingId = bundle.getLong("globalIdBooking", 0);
			String dataStart = bundle.getString("data_start");
			String dataEnd = bundle.getString("data_end");
			boolean isZtlEnable = bundle.getBoolean("isZtl", false);
			ParkingLot obj = (ParkingLot) bundle.getSerializable("deposit");
			// The deposit lot is found with indexOf, so the serialized ParkingLot must be equal,
			// by its equals method, to an entry of the filtered parkingLots list.
			depositSpinner.setSelection(parkingLots.indexOf(obj));
			pickupDateField.setText(DateUtils.formatShortDateTime(dataStart));
			deliveryDateField.setText(DateUtils.formatShortDateTime(dataEnd));
			ztlCheckBox.setChecked(isZtlEnable);
			mapParkingLot = (ParkingLot) bundle.getSerializable("PARKINGLOT_FROM_MAP");

			// Destination selection counts as available only when the setting allows it and the
			// session holds at least one destination.
			showDestinationSelection = displaySettings
					.getDestinationSelectionEnabled()
					&& carsharingSession.getDestinations() != null
					&& !carsharingSession.getDestinations().isEmpty();
		}
		super.onStart();
	}

	@Override
	protected String getScreenName() {
		return "CreateBooking";
	}

	/**
	 * Receives the picked value; case 0 is the pickup field and case 1 the delivery field, as set
	 * by datePickerHandler, and other ids are ignored.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDateTimeSelected(int resourceId, String dateTime) {
		switch (resourceId) {
		case 0:
			this.pickupDateField.setText(dateTime);
			String dataPickUp = pickupDateField.getText().toString();

			// The picked text is "day/month hour:minute"; the current year is inserted after the
			// day/month part so DateUtils can parse a full date.
			String pick[] = dataPickUp.split(" ");

			int time = Calendar.getInstance().get(Calendar.YEAR);

			String nuovaData = pick[0] + "/" + time + " " + pick[1];

			// Choosing a new pickup always resets the delivery to pickup plus the minimum
			// duration, replacing any delivery chosen earlier; toIntExact narrows the long
			// duration to an int for shiftDateTime.
			int minutes = ParkingLotBookingFragment.toIntExact(currentView.getViewParameters().getMinimumBookingDuration());
			DateTime dt = DateUtils.shiftDateTime(nuovaData, minutes);
			String fd = DateUtils.formatDateObject(dt);
			this.deliveryDateField.setText(fd);
			break;
		case 1:
			this.deliveryDateField.setText(dateTime);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the form and starts the pick-up web view. By operator precedence the long
	 * condition reduces to: a car pooling configuration exists, its state is ENABLED_DEFAULT_YES
	 * and the share box is unticked, since the refuseRequired alternative only adds terms to those
	 * same three. In that case a refuse reason must be present first; otherwise the same checks
	 * run directly.
	 */
	@Override
	public void onPickUp() {

		if(displaySettings.getCarPoolingConf() != null && (!shareCheckBox.isChecked() && (displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)) || refuseRequired && !shareCheckBox.isChecked() && (displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)))) {
			// Without a reason the refuse dialog is shown instead and nothing is submitted; the
			// button has to be pressed again after selectedRefuseReason has been set.
			if(selectedRefuseReason!=null){
				String dateP = pickupDateField.getText().toString();
				String dateD = deliveryDateField.getText().toString();

				// Both field texts must hold a space between the day/month and time parts; without
				// it pD[1] or dD[1] does not exist and the access throws.
				String pD[] = dateP.split(" ");
				String dD[] = dateD.split(" ");

				int time = Calendar.getInstance().get(Calendar.YEAR);

				String nuovaDataPickUp = pD[0] + "/" + time + " " + pD[1];
				String nuovaDataDelivery = dD[0] + "/" + time + " " + dD[1];

				// The minimum is in minutes, while maxHours is compared below against whole days
				// of the booking.
				long minutes = currentView
						.getViewParameters().getMinimumBookingDuration();
				long maxHours = currentView
						.getViewParameters().getMaximumBookingDuration();

				// Checks stop at the first failure, each showing a long toast: date order, then
				// the past check, then minimum and maximum duration, then vehicle type.
				if ("".equals(nuovaDataDelivery)
						|| "".equals(nuovaDataPickUp)) {
					Toast.makeText(CreateBookingActivity_B2B.this,
							R.string.invalid_date, Toast.LENGTH_LONG)
							.show();
				} else if (DateUtils.isOrderInvalid(nuovaDataPickUp,
						nuovaDataDelivery)) {
					Toast.makeText(CreateBookingActivity_B2B.this,
							R.string.invalid_date, Toast.LENGTH_LONG)
							.show();
				} else if (DateUtils
						.parseDateTime(nuovaDataPickUp)
						.isBefore(
								DateTime.now().minus(
										300000L))
						|| DateUtils
								.parseDateTime(nuovaDataDelivery)
								.isBefore(
										DateTime.now()
												.minus(300000L))) {
					// Either date earlier than now minus 300000 ms, five minutes of slack, is
					// rejected, so a pickup prefilled a few minutes ago still passes.
					Toast.makeText(CreateBookingActivity_B2B.this,
							R.string.invalid_date, Toast.LENGTH_LONG)
							.show();
				} else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils
						.durationMillis(nuovaDataPickUp,
								nuovaDataDelivery)) < minutes) {
					// Example: pickup 10:45 and delivery 11:30 give 45 minutes, which fails a
					// 60-minute minimum and shows 60 in the message.
					Toast.makeText(
							CreateBookingActivity_B2B.this,
							getString(
									R.string.invalid_minimum_booking_time,
									(int) minutes), Toast.LENGTH_LONG)
							.show();
				} else if (TimeUnit.MILLISECONDS.toDays(DateUtils
						.durationMillis(nuovaDataPickUp,
								nuovaDataDelivery)) > maxHours) {
					// toDays truncates, so 2 days 23 hours counts as 2 and passes a maximum of 2,
					// while exactly 3 days fails.
					Toast.makeText(
							CreateBookingActivity_B2B.this,
							getString(
									R.string.invalid_maximum_booking_time,
									(int) maxHours), Toast.LENGTH_LONG)
							.show();
				} else if (!currentView.getViewParameters()
						.isVehicleTypeSelectionOptional()
						&& vehicleSpinner.getSelectedItem().toString()
								.equalsIgnoreCase(
										getString(R.string.all_vehicles))) {
					// When the view makes the vehicle type mandatory, the placeholder is detected
					// by comparing the selected item's text with the "all vehicles" string.
					Toast.makeText(
							CreateBookingActivity_B2B.this,
							getString(R.string.invalid_vehicle_type),
							Toast.LENGTH_LONG).show();
				} else {
					// The accepted dates are converted to ISO strings for the web view extras.
					String startDate = DateUtils
							.toIsoString(nuovaDataPickUp);
					String endDate = DateUtils
							.toIsoString(nuovaDataDelivery);

					final LoadingDialog dlog = new LoadingDialog(
							CreateBookingActivity_B2B.this);
					dlog.showLoading();

					// Re-reads the map parking lot from the extras, replacing the value set in
					// onStart only when the extra is present.
					Bundle bundle = this.getIntent().getExtras();
					if (bundle != null) {
						if (bundle.getSerializable("PARKINGLOT_FROM_MAP") != null) {
							mapParkingLot = (ParkingLot) bundle
									.getSerializable("PARKINGLOT_FROM_MAP");
						}
					}

					// The loading dialog is dismissed right after startActivity returns, on the
					// same thread.
					startActivity(buildBookingIntent(startDate,
							endDate));

					dlog.dismiss();
				}
			} else {
				showRefuseDialog();
			}
		} else {
			// Same checks and submission as the refuse path above, without requiring a refuse
			// reason.
			String dateP = pickupDateField.getText().toString();
			String dateD = deliveryDateField.getText().toString();

			String pD[] = dateP.split(" ");
			String dD[] = dateD.split(" ");

			int time = Calendar.getInstance().get(Calendar.YEAR);

			String nuovaDataPickUp = pD[0] + "/" + time + " " + pD[1];
			String nuovaDataDelivery = dD[0] + "/" + time + " " + dD[1];

			long minutes =   currentView
					.getViewParameters().getMinimumBookingDuration();
			long maxHours =  currentView
					.getViewParameters().getMaximumBookingDuration();

			if ("".equals(nuovaDataDelivery)
					|| "".equals(nuovaDataPickUp)) {
				Toast.makeText(CreateBookingActivity_B2B.this,
						R.string.invalid_date, Toast.LENGTH_LONG)
						.show();
			} else if (DateUtils.isOrderInvalid(nuovaDataPickUp,
					nuovaDataDelivery)) {
				Toast.makeText(CreateBookingActivity_B2B.this,
						R.string.invalid_date, Toast.LENGTH_LONG)
						.show();
			} else if (DateUtils
					.parseDateTime(nuovaDataPickUp)
					.isBefore(DateTime
							.now().minus(
									300000L))
					|| DateUtils
							.parseDateTime(nuovaDataDelivery)
							.isBefore(DateTime
									.now().minus(
											300000L))) {
				Toast.makeText(CreateBookingActivity_B2B.this,
						R.string.invalid_date, Toast.LENGTH_LONG)
						.show();
			} else if (TimeUnit.MILLISECONDS.toMinutes(DateUtils
					.durationMillis(nuovaDataPickUp,
							nuovaDataDelivery)) < minutes) {
				Toast.makeText(
						CreateBookingActivity_B2B.this,
						getString(
								R.string.invalid_minimum_booking_time,
								(int) minutes), Toast.LENGTH_LONG)
						.show();
			} else if (TimeUnit.MILLISECONDS.toDays(DateUtils
					.durationMillis(nuovaDataPickUp,
							nuovaDataDelivery)) > maxHours) {
				Toast.makeText(
						CreateBookingActivity_B2B.this,
						getString(
								R.string.invalid_maximum_booking_time,
								(int) maxHours), Toast.LENGTH_LONG)
						.show();
			} else if (!currentView.getViewParameters()
					.isVehicleTypeSelectionOptional()
					&& vehicleSpinner.getSelectedItem().toString()
							.equalsIgnoreCase(
									getString(R.string.all_vehicles))) {
				Toast.makeText(
						CreateBookingActivity_B2B.this,
						getString(R.string.invalid_vehicle_type),
						Toast.LENGTH_LONG).show();
			} else {
				String startDate = DateUtils
						.toIsoString(nuovaDataPickUp);
				String endDate = DateUtils
						.toIsoString(nuovaDataDelivery);

				final LoadingDialog dlog = new LoadingDialog(
						CreateBookingActivity_B2B.this);
				dlog.showLoading();

				Bundle bundle = this.getIntent().getExtras();
				if (bundle != null) {
					if (bundle.getSerializable("PARKINGLOT_FROM_MAP") != null) {
						mapParkingLot = (ParkingLot) bundle
								.getSerializable("PARKINGLOT_FROM_MAP");
					}
				}

				startActivity(buildBookingIntent(startDate,
						endDate));

				dlog.dismiss();
			}
		}


	}

	/**
	 * Both picker dialog callbacks, confirm and cancel, end the same way by re-enabling the two
	 * date fields.
	 */
	@Override
	public void onConfirm() {
		this.pickupDateField.setEnabled(true);
		this.deliveryDateField.setEnabled(true);
	}

	@Override
	public void onCancel() {
		pickupDateField.setEnabled(true);
		deliveryDateField.setEnabled(true);
	}

	/**
	 * Submits the chosen solution through CreateBookingTask; bookingId is null for a new booking
	 * or the id from the extras for a modification, and the task reports back to an ErrorReceiver
	 * through its pending intent.
	 */
	@Override
	public void onSolutionChosen(Solution solution) {
		ErrorReceiver myReceiver = new ErrorReceiver();
		CreateBookingTask task = new CreateBookingTask(
				myReceiver.getPendingIntent(this), CreateBookingActivity_B2B.this,
				solution, bookingId);
		task.doExecute();

	}

	/**
	 * Declared type of lifecycleHandler; adds nothing to SimpleDialogReceiver.
	 */
	private abstract class BaseReceiver extends SimpleDialogReceiver {

	}

	/**
	 * Receives the result of CreateBookingTask; handleResponse and showErrorDialog both unregister
	 * it once they have run.
	 */
	class ErrorReceiver extends SimpleDialogReceiver {
		final CreateBookingActivity_B2B activity = CreateBookingActivity_B2B.this;

		public ErrorReceiver() {
		}

		/**
		 * On a response the rental state is fetched again, and that result goes to a
		 * SaveDataReceiver built with an error title, a message and a close listener, which
		 * updates the session and finishes this screen.
		 */
		@Override
		public void handleResponse(Context context, Intent intent) {
			SaveDataReceiver receiver = new SaveDataReceiver(
					R.string.alert_error_title,
					R.string.splash_dialog_startup_error,
					new CreateBookingCloseListener(this));
			PendingIntent pendingIntent = receiver
					.getPendingIntent(CreateBookingActivity_B2B.this);
			RentalService.getInstance(CreateBookingActivity_B2B.this).fetchRentalState(
					pendingIntent);
			unregister(context);
		}

		/**
		 * Errors only unregister the receiver; this override shows no dialog itself.
		 */
		@Override
		public void showErrorDialog(Context context, Intent intent) {
			unregister(context);
		}

		/**
		 * Dismisses loadingDialog when one exists; nothing else happens when the session is lost.
		 */
		@Override
		public void notifySessionLost() {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	private class SaveDataReceiver extends SimpleDialogReceiver {

		public SaveDataReceiver(int titleId, int messageId,
				View.OnClickListener listener) {
			super(titleId, messageId, listener);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleResponse(Context context, Intent intent) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Expects the response extras to hold a Map under "data", which the session applies
			// through updateState.
			Map<String, Object> data = (Map<String, Object>) intent.getExtras()
					.getSerializable("data");
			carsharingSession.updateState(data);

			// The screen closes with RESULT_CANCELED after the session has been refreshed.
			CreateBookingActivity_B2B.this.setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * replace, rather than add, keeps a single fragment in the button container, registered under
	 * the tag "buttonFragment".
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// shows the fragment in the button container
		fragmentTransaction.replace(R.id.search_booking_button_ll, fragment, "buttonFragment");
		fragmentTransaction.commit();
	}


	/**
	 * Collects the booking into an intent for PickupBookingWebview; each extra is added only when
	 * it carries a real value, so unset choices are absent keys.
	 */
	private Intent buildBookingIntent(String startDate, String endDate) {
		Intent intent = new Intent(carsharingSession.getContext(),
				PickupBookingWebview.class);

		// Start and destination lot ids are sent only when positive.
		if (((ParkingLot) depositSpinner.getSelectedItem()).getId() > 0) {
			intent.putExtra("parkingLotId",
					((ParkingLot) depositSpinner.getSelectedItem()).getId());
		}

		if (((ParkingLot) destinationDepositSpinner.getSelectedItem())
				.getId() > 0) {
			intent.putExtra(
					"destinationParkingLotId",
					((ParkingLot) destinationDepositSpinner.getSelectedItem())
							.getId());
		}



		if (startDate != null && startDate.length() > 0) {
			intent.putExtra("startDate", startDate);
		}

		if (endDate != null && endDate.length() > 0) {
			intent.putExtra("endDate", endDate);
		}

		// Position 0 is the "all vehicles" placeholder, so only a real type is sent, and only when
		// the view shows vehicle type selection.
		if (showVehicleTypeSelection && vehicleSpinner.getSelectedItemPosition() > 0) {
			intent.putExtra("vehicleType",
					((VehicleType) vehicleSpinner.getSelectedItem()));
		}

		if(showIntermediateDestination && ((Destinazioni) intermediateSpinner.getSelectedItem()).getId()>0){
			intent.putExtra("intermediateParkingLotId",
					((Destinazioni) intermediateSpinner.getSelectedItem()).getId());
		}

		// Car pooling extras need the box to be both ticked and visible; seatsCount is the chosen
		// seat entry parsed as a long.
		if(shareCheckBox.isChecked() && shareCheckBox.getVisibility() == View.VISIBLE) {
			intent.putExtra("carPooling", shareCheckBox.isChecked());
			intent.putExtra("seatsCount", Long.parseLong((String)seatsSpinner.getSelectedItem()));
		}

		// The refuse reason code is sent only in the ENABLED_DEFAULT_YES state with sharing
		// declined and a reason selected, the same case in which onPickUp asks for it.
		if(displaySettings.getCarPoolingConf() != null && displaySettings.getCarPoolingConf().getState().equals(CarPoolingConf.State.ENABLED_DEFAULT_YES)){
			if(!shareCheckBox.isChecked())
				if(selectedRefuseReason != null)
					intent.putExtra("carPoolingRefuseReasons",selectedRefuseReason.getCode());
		}

		return intent;
	}

}
