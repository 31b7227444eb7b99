/*
 * Shows one booking, passed in at construction, and offers buttons to open it on a map, modify or
 * cancel it, create a new booking, or unlock the vehicle. onCreateView binds the views and decides
 * whether Bluetooth unlocking applies. It also loads a stored Bluetooth token from shared
 * preferences, and when online with Bluetooth usable but no token object, it requests one;
 * BluetoothTokenReceiver saves the reply back under the same keys. onActivityCreated then fills
 * the booking fields. Cancel and unlock go through dialogs and RentalService calls whose answers
 * reach the inner receiver classes through PendingIntents; those receivers refresh RentalAppState
 * and open the pickup, QR or drawer screens. A result from a started activity is passed to
 * onBookingDetails, which redraws the fields.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.GmapActivity;
import com.lorsalia.whitelabel.carsharing.activity.PickupConfermaTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.listener.BookingDetailsCallback;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.location.LocationCallback;
import com.lorsalia.whitelabel.carsharing.location.MapLocationFinder;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Autorizzazione;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.model.ContextApp;
import com.lorsalia.whitelabel.carsharing.model.Destinazioni;
import com.lorsalia.whitelabel.carsharing.model.ParkingLot;
import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.bluetooth.GetBluetoothTokenTask;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The click listener serves the five buttons wired in onCreateView; onBookingDetails is called
 * both as a callback and from onActivityResult.
 */
public class NextActiveBookingFragment extends android.support.v4.app.Fragment implements View.OnClickListener,
		LocationCallback, BookingDetailsCallback {

	public ImageView vehicleImage;
	private TextView bookingIdText;
	private TextView pickupDateText;
	private TextView deliveryDateText;
	private TextView depositText;
	private TextView intermediateText;
	private TextView intermediateDepositText;
	private TextView destinationText;
	private TextView destinationDepositText;
	private TextView destinationDepositLabel;
	private TextView modelText;
	private TextView plateText;
	private TextView routeLink;
	/**
	 * Set in onClick when a parking lot's id equals the booking's deposit lot id, then put into
	 * the outgoing bundle.
	 */
	private ParkingLot deposit;
	private ParkingLot selectedLot;

	private Button showRouteButton;

	private Button createBookingButton;
	private Button goToMapButton;
	private Button modifyBookingButton;
	private Button deleteBookingButton;
	private Button unlockButton;
	private TextView fuelLabel;
	private TextView titleText;
	private TextView fuelText;
	private TextView destinationLabel;
	private CheckBox ztlCheckBox;
	/**
	 * Created in onActivityCreated and used as the listener of ReturnToDrawerReceiver.
	 */
	LoadingDialog dialogHelper;

	/**
	 * Listener for BookingCheckReceiver, dismissed when that receiver reports a lost session.
	 */
	private LoadingDialog errorDialog;
	private Destinazioni intermediate;
	private View rootView;

	/**
	 * The app view whose name equals the active view name, ignoring case; when several match the
	 * last one wins, and when none matches it keeps its previous value.
	 */
	private AppView currentView;
	private ContextApp appContext;

	private ParentActivityListener listener;

    private boolean enabled = true;
    
	/**
	 * RentalService singleton; fetchRentalState delivers its answer through the PendingIntent it
	 * is given.
	 */
	private RentalService scheduler;
	private ReturnToDrawerReceiver returnReceiver;

	/**
	 * Assigned on each unlock click before showErrorDialog hands it to BookingCheckReceiver.
	 */
	private View.OnClickListener unlockListener;
	
	BookingDetails bookingDetails;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Computed once in onCreateView; gates token requests and every unlock dialog.
	 */
	private boolean bluetoothAvailable;
	MapLocationFinder routeLoader;
	private SharedPreferences preferences;
	/**
	 * Non-null is required before any unlock confirmation is shown; replaced by
	 * BluetoothTokenReceiver.
	 */
	BluetoothToken bluetoothToken;
	
	public static NextActiveBookingFragment newInstance(BookingDetails bookingDetails) {
		return new NextActiveBookingFragment(bookingDetails);
	}

	/**
	 * Stores the booking that every later method reads; most of them dereference it without a null
	 * check, so it must be non-null.
	 */
	public NextActiveBookingFragment(BookingDetails bookingDetails) {
		this.bookingDetails = bookingDetails;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		rootView = inflater.inflate(R.layout.activity_next_active_booking,
				container, false);

		bindTitle(rootView);
		// Resolves currentView by comparing each view's name with the active view name.
		for (AppView appView : RentalAppState.getInstance(getContext()).getAppViews()){
			if (appView.getName().equalsIgnoreCase(RentalAppState.getInstance(getContext()).getActiveAppView())){
				currentView = appView;
			}
		}

		appContext = RentalAppState.getInstance(getContext()).getContextApp();
		routeLink = (TextView) rootView.findViewById(R.id.percorso_auto_prenotazione);
		routeLoader = new MapLocationFinder(getActivity());
		routeLoader.setListener(this);
		// Starts location updates with this fragment as callback; onLocation and onError do
		// nothing with the results.
		routeLoader.startLocating(this);
		showRouteButton = (Button) rootView.findViewById(R.id.mostra_percorso_btn);
		showRouteButton.setOnClickListener(new ActiveBookingMapClickListener(this));
		// The navigation link appears only when a vehicle with a non-empty plate is assigned; it
		// stays in its layout state otherwise.
		if (bookingDetails.getVehicle() != null && !TextUtils.isEmpty(bookingDetails.getVehicle().getPlate())){
			routeLink.setVisibility(View.VISIBLE);
			routeLink.setPaintFlags(routeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			routeLink.setOnClickListener(new NavigateToVehicleListener(this));
		}

		BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter returns null on a device without Bluetooth, which is why onClick tests
		// bluetoothAdapter for null.
		bluetoothAdapter = bluetoothManager.getAdapter();

		// Example: app Bluetooth on, plate set and vehicle flag TRUE gives true; a null vehicle
		// flag or a null vehicle gives false without calling the flag getter.
		bluetoothAvailable = bookingDetails.getVehicle() != null && appContext.isBluetoothEnabled()
				&& !TextUtils.isEmpty(bookingDetails.getVehicle().getPlate())
				&& bookingDetails.getVehicle().isBluetoothEnabled() != null
				&& bookingDetails.getVehicle().isBluetoothEnabled().booleanValue();

		// Must run before updateButtonStates, which requests a fresh token only when
		// bluetoothToken is still null.
		loadStoredToken();
		
		vehicleImage = (ImageView)rootView.findViewById(R.id.vehicle_image);

		scheduler = RentalService.getInstance(getActivity());
		
		bindTitle(rootView);
		String appName = RentalAppState.getInstance(getActivity()).getContextApp().getAppName();
		if (appName != null && appName.length()>0){
 
			ActionBar actionBar = getActivity().getActionBar();
			if (actionBar != null){
				actionBar.setTitle(appName);
			}
		}
		
		bookingIdText = (TextView) rootView.findViewById(R.id.txt_active_booking_prn);

		pickupDateText = (TextView) rootView.findViewById(R.id.txt_data_ritiro);

		deliveryDateText = (TextView) rootView
				.findViewById(R.id.txt_data_consegna);

		depositText = (TextView) rootView.findViewById(R.id.txt_deposito);

		createBookingButton = (Button) rootView
				.findViewById(R.id.btn_create_booking);

		ztlCheckBox = (CheckBox) rootView
				.findViewById(R.id.chk_booking_detail);

		fuelText = (TextView) rootView.findViewById(R.id.txt_carburante);

		fuelLabel = (TextView) rootView.findViewById(R.id.label_carburante);

		modelText = (TextView) rootView.findViewById(R.id.vehicle_model);

		plateText = (TextView) rootView.findViewById(R.id.vehicle_plate);

		intermediateDepositText = (TextView) rootView
				.findViewById(R.id.txt_deposito_intermedio);

		destinationLabel = (TextView) rootView
				.findViewById(R.id.label_destinazione);

		destinationText = (TextView) rootView
				.findViewById(R.id.txt_destinazione);

		intermediateText = (TextView) rootView
                    .findViewById(R.id.textViewIntermediate);

		destinationDepositLabel = (TextView) rootView
				.findViewById(R.id.textViewDepositoDestinazione);

		destinationDepositText = (TextView) rootView
				.findViewById(R.id.txt_deposito_destinazione);

		// Passed as the listener of BookingCheckReceiver in showErrorDialog.
		errorDialog = new LoadingDialog(getActivity());
		
		// Hidden here; onBookingDetails writes destinationText later, but nothing in this class
		// makes it visible again.
		destinationLabel.setVisibility(View.GONE);
		destinationText.setVisibility(View.GONE);
		
		boolean showZtl = RentalAppState.getInstance(getActivity())
				.getContextApp().getDisplaySettings().getShowZtlOption();
		if (!showZtl) {
			ztlCheckBox.setVisibility(View.GONE);
			rootView.findViewById(R.id.ztl_linear).setVisibility(View.GONE);
		}
		
		goToMapButton = (Button) rootView.findViewById(R.id.goToMapButton);
		modifyBookingButton = (Button) rootView
				.findViewById(R.id.modifyBookingButton);
		deleteBookingButton = (Button) rootView
				.findViewById(R.id.deleteBookingButton);
		unlockButton = (Button) rootView.findViewById(R.id.unlockButton);
		
		// Enabled first so that updateButtonStates and updateModifyButton can then turn them off.
		modifyBookingButton.setEnabled(true);
		unlockButton.setEnabled(true);
		
		deleteBookingButton.setOnClickListener(this);
		goToMapButton.setOnClickListener(this);
		modifyBookingButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		createBookingButton.setOnClickListener(this);

		updateButtonStates();
		AnalyticsUtil.getInstance().trackEvent("B2", "B2");
		// Can re-enable the modify button after an offline disable, but its click listener stays
		// removed, and onActivityCreated recomputes its state from hasOnClickListeners.
		updateModifyButton();
		
		String imgUrl = "";
		String type = "generic";
		String id = null;
		// Example: an assigned vehicle with id 42 gives type=model&id=42; with no plate, type
		// stays generic and id is the requested vehicle type's label.
		if (bookingDetails.getVehicle() != null && bookingDetails.getVehicle().getPlate() != null){
			type = "model";
			id = ""+bookingDetails.getVehicle().getVehicleId();
		} else{
			id = bookingDetails.getTipologiaVeicoloRichiesto().getLabel();
		}
		
		// The client's booking URL gets a "?" so the query string can follow; if the context app
		// is null, baseUrl stays empty and new URL fails, leaving no image.
		String baseUrl = "";
		ContextApp ctx = RentalAppState.getInstance(getActivity()).getContextApp();
		if (ctx != null){
			ClientInformation c = ctx.getClientInformation();
			if (c != null && c.getBookingUrl() != null && !c.getBookingUrl().equals("")){
				baseUrl = c.getBookingUrl()+"?";
			} else {
				RentalAppState.getInstance(getActivity());
				baseUrl = "https://stage.carsharing.example/CarSharing/b2c/booking.php?";
			}
		}

		imgUrl="t=sv/images:vehicle_model&type="+type+"&id="+id;
		imgUrl = baseUrl+imgUrl;

		// Allows all operations on the current thread, so the synchronous download below on the UI
		// thread is not stopped by StrictMode's network check.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);

		URL url;
		try {
			url = new URL(imgUrl);
			// try-with-resources closes the stream; any IOException, including a malformed URL,
			// leaves the image view unchanged.
			try (InputStream in = (InputStream) url.getContent()) {
				vehicleImage.setImageBitmap(BitmapFactory.decodeStream(in));
			}
		} catch (IOException e) {

		}

		return rootView;
	}

	/**
	 * The id sent depends on the active view: BOOKING_CAR sends the booking code as "BOOKING",
	 * ONDEMAND_CAR sends the pickup rental id as "RENTAL", and any other view sends no request.
	 * The reply goes to BluetoothTokenReceiver.
	 */
	private void requestBluetoothToken() {
		BluetoothTokenReceiver receivertoken = new BluetoothTokenReceiver();
		PendingIntent pendingIntentToken = receivertoken.getPendingIntent(getActivity());
		if (RentalAppState.getInstance(getContext()).getActiveAppView().equals("BOOKING_CAR")) {
			GetBluetoothTokenTask getBluetoothTokenTask = new GetBluetoothTokenTask(bookingDetails.getCodeBoooking(),
					"BOOKING", pendingIntentToken, getContext());
			getBluetoothTokenTask.doExecute();
		} else if (RentalAppState.getInstance(getContext()).getActiveAppView().equals("ONDEMAND_CAR")) {
			GetBluetoothTokenTask getBluetoothTokenTask = new GetBluetoothTokenTask(RentalAppState.getInstance(getContext()).getPickupRentalId(),
					"RENTAL", pendingIntentToken, getContext());
			getBluetoothTokenTask.doExecute();
		}
	}
	
	/**
	 * Offline, the delete, map and modify buttons lose both their enabled state and their
	 * listeners.
	 */
	private void updateButtonStates() {
		if (!RentalAppState.isNetworkAvailable(getContext())) {

			deleteBookingButton.setEnabled(false);
			deleteBookingButton.setOnClickListener(null);

			goToMapButton.setEnabled(false);
			goToMapButton.setOnClickListener(null);

			modifyBookingButton.setEnabled(false);
			modifyBookingButton.setOnClickListener(null);

			// Unlock stays usable offline only when a token exists and Bluetooth applies, since
			// offline unlocking can only go through Bluetooth.
			if (bluetoothToken == null || !bluetoothAvailable) {
				unlockButton.setEnabled(false);
				unlockButton.setOnClickListener(null);
			}
		} else if (bluetoothAvailable && bluetoothToken == null) {
			requestBluetoothToken();
		}
	}

	/**
	 * Reads the five token strings that saveToken writes, for example "OPEN_TOKEN_1234" for id
	 * 1234. Missing keys give null strings, but a token object is still built from them.
	 */
	private void loadStoredToken() {
		preferences = getContext().getSharedPreferences(getContext().getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);

		Long mTokenId = null;

		// In any view other than these two, mTokenId stays null and the keys end in "null".
		if (RentalAppState.getInstance(getContext()).getActiveAppView().equals("BOOKING_CAR")){
			mTokenId = bookingDetails.getCodeBoooking();
		} else if (RentalAppState.getInstance(getContext()).getActiveAppView().equals("ONDEMAND_CAR")){
			mTokenId = RentalAppState.getInstance(getContext()).getPickupRentalId();
		}

		try {
			String openToken = preferences.getString("OPEN_TOKEN_" + mTokenId, null);
			String closeToken = preferences.getString("CLOSE_TOKEN_" + mTokenId, null);
			String idBLE = preferences.getString("IDBLE_TOKEN_" + mTokenId, null);
			String serviceUUID = preferences.getString("S_UUID_TOKEN_" + mTokenId, null);
			String characteristicUUID = preferences.getString("C_UUID_TOKEN_" + mTokenId, null);
			bluetoothToken = new BluetoothToken(openToken, closeToken, idBLE,
					serviceUUID, characteristicUUID);
		} catch (NullPointerException e) {
			e.getMessage();
		}
	}

	/**
	 * Keys end in the id that loadStoredToken reads: the pickup rental id in the on-demand view,
	 * else the booking code. bluetoothToken must be non-null. apply() writes asynchronously, and a
	 * null value removes its key.
	 */
	private void saveToken() {
		preferences = getContext().getSharedPreferences(getContext().getString(R.string.stato_applicazione_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BOOKING_DETAIL_GET_CODE", String.valueOf(bookingDetails.getCodeBoooking()));
		Long keyId = RentalAppState.getInstance(getContext()).getActiveAppView().equals("ONDEMAND_CAR")
				? RentalAppState.getInstance(getContext()).getPickupRentalId() : bookingDetails.getCodeBoooking();
		editor.putString("OPEN_TOKEN_" + keyId, bluetoothToken.getOpen_string());
		editor.putString("CLOSE_TOKEN_" + keyId, bluetoothToken.getClose_string());
		editor.putString("IDBLE_TOKEN_" + keyId, bluetoothToken.getIdBLE());
		editor.putString("S_UUID_TOKEN_" + keyId, bluetoothToken.getServiceUUID());
		editor.putString("C_UUID_TOKEN_" + keyId, bluetoothToken.getCharacteristicUUID());
		editor.apply();
	}

	/**
	 * The confirm button goes to ConfirmB2BDeleteBookingListener and the cancel button only
	 * dismisses the dialog.
	 */
	private void showCancelDialog() {

		CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
		dialog.setTitle(getActivity().getString(R.string.map_cancella_prenotazione));
		dialog.setMessage(getActivity().getString(
				R.string.map_cancella_prenotazione_message));
		dialog.setPositiveButton(R.string.button_confirm,
				new ConfirmB2BDeleteBookingListener(this, dialog));
		dialog.setNegativeButton(R.string.button_cancel,
				new DialogDismissListener(this, dialog));
		dialog.show();
	}

	/**
	 * Online, the two buttons offer Bluetooth or standard opening; offline they offer confirm or
	 * back with a different message.
	 */
	private void showUnlockConfirmDialog() {

		int positiveButton;
		int negativeButton;
		int msg;
		if (RentalAppState.isNetworkAvailable(getActivity())) {
			positiveButton = R.string.button_bluetooth;
			negativeButton = R.string.button_standard;
			msg = R.string.question_mark;
		} else {
			positiveButton = R.string.button_confirm;
			negativeButton = R.string.button_back;
			msg = R.string.bt_conferma_apertura_msg_2;
		}
		// True only in the online case, because only then is the negative label button_standard.
		boolean closeActivityOnCancel = (negativeButton == R.string.button_standard);
		CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
		dialog.setTitle(getActivity().getString(R.string.bt_conferma_apertura));
		// Reads the vehicle plate; the callers reach this only when bluetoothAvailable is true,
		// which implies a vehicle.
		dialog.setMessage(getActivity().getString(R.string.bt_conferma_apertura_msg_1)
				+ " " + bookingDetails.getVehicle().getPlate() + " "
				+ getActivity().getString(msg));
		dialog.setPositiveButton(positiveButton, new ConfirmReturnBikeListener(
				this, dialog));
		dialog.setNegativeButton(negativeButton,
				new DismissAndRunClickListener(this, dialog,
						closeActivityOnCancel));
		dialog.show();

	}

	private void showBluetoothDisabledDialog() {

		CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
		dialog.setTitle(getActivity().getString(R.string.title_attiva_bt));
		dialog.setMessage(getActivity().getString(R.string.msg_attiva_bt));
		dialog.setPositiveButton(R.string.button_ok,
				new DismissDialogClickListener3(this, dialog));
		dialog.show();
	}

	private void showNoCoverageDialog() {

		CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
		dialog.setTitle(getActivity().getString(R.string.title_nessuna_copertura));
		dialog.setMessage(getActivity().getString(R.string.msg_nessuna_copertura));
		dialog.setPositiveButton(R.string.button_ok,
				new DismissDialogClickListener2(this, dialog));
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateModifyButton() {
		// Any authorization object, whether pending or approved, disables modification.
		boolean disabled = bookingDetails.getAutorizzazione() != null;
		if (disabled) {
			modifyBookingButton.setEnabled(false);
		} else {
			modifyBookingButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// The map is started with request code 6; its result is handled in onActivityResult.
		// getParkingLotId() is unboxed into the bundle, so it must be non-null. If no lot matches,
		// the "deposit" extra is omitted.
		switch (view.getId()) {
		case R.id.goToMapButton:
			Intent intent = new Intent(getActivity(), GmapActivity.class);
			Bundle b = new Bundle();
			b.putLong("bookingId", bookingDetails.getCodeBoooking());
			// Map case: the result of request code 6 comes back through onActivityResult.
			b.putLong("parkingLotId", bookingDetails.getParkingLotId());
			for (ParkingLot pl : RentalAppState.getInstance(getActivity())
					.getParkingLots()) {
				if (bookingDetails != null
						&& pl.getId() == bookingDetails.getParkingLotId()) {
					selectedLot = pl;
					b.putSerializable("deposit", selectedLot);
				}
			}
			b.putSerializable("vehicle", bookingDetails.getVehicle());
			b.putBoolean("FROM_NEXT_ACTIVE_BOOKING", true);
			intent.putExtras(b);
			startActivityForResult(intent, 6);
			break;
		// Both lot ids are unboxed with longValue, so they must be non-null; neither loop breaks,
		// so the last matching lot is sent.
		case R.id.modifyBookingButton:
			Intent modifyIntent = new Intent(getActivity(),
					CreateBookingActivity.class);
			Bundle editBundle = new Bundle();
			editBundle.putLong("globalIdBooking",
					bookingDetails.getCodeBoooking());
			editBundle.putString("data_start", bookingDetails.getDataStart());
			editBundle.putString("data_end", bookingDetails.getDataEnd());

			if (bookingDetails.getVehicle() != null
					&& bookingDetails.getVehicle().getPlate() != null) {
				editBundle.putString("targa", bookingDetails.getVehicle()
						.getPlate());
			}
			// Reflects the booking's ZTL flag, since onActivityCreated checks the box from it and
			// disables it.
			editBundle.putBoolean("isZtl", ztlCheckBox.isChecked());
			for (ParkingLot pl : RentalAppState.getInstance(getActivity())
					.getParkingLots()) {
				if (pl.getId() == bookingDetails.getDestinationParkingLotId()
						.longValue()) {
					selectedLot = pl;
					editBundle.putSerializable("destination", selectedLot);
				}
			}

			for (ParkingLot pl : RentalAppState.getInstance(getActivity())
					.getParkingLots()) {
				if (pl.getId() == bookingDetails.getParkingLotId().longValue()) {
					deposit = pl;
					editBundle.putSerializable("deposit", deposit);
				}
			}
			if (bookingDetails != null && bookingDetails.getDestinazione() != null){
				intermediate = this.bookingDetails.getDestinazione();
				editBundle.putSerializable("intermediate", intermediate);
			}
			editBundle.putSerializable("typeVehicle", this.bookingDetails.getTipologiaVeicoloRichiesto());

			modifyIntent.putExtras(editBundle);
			startActivity(modifyIntent);
			break;
		case R.id.btn_create_booking:
			startActivity(new Intent(getActivity(), CreateBookingActivity.class));
			break;
		case R.id.deleteBookingButton:
			showCancelDialog();
			break;
		// Offline: with Bluetooth on and a token, confirm; with a token but the adapter switched
		// off, ask to enable it; otherwise report no coverage. Online: confirm when Bluetooth is
		// ready, else check the rental state through showErrorDialog.
		case R.id.unlockButton:
			AnalyticsUtil.getInstance().trackEvent("P2", "P2");
			unlockListener = new CloseActivityClickListener(this);
			if (!RentalAppState.isNetworkAvailable(getContext())){
				if (bluetoothAvailable
                        && bluetoothAdapter != null
                        && bluetoothAdapter.isEnabled()
                        && bluetoothToken != null) {
					showUnlockConfirmDialog();
				} else {
					if (bluetoothToken != null
							&& bluetoothAvailable
							&& bluetoothAdapter != null
							&& !bluetoothAdapter.isEnabled()) {
						showBluetoothDisabledDialog();
					} else {
						showNoCoverageDialog();
					}
                }
			} else {
                if (bluetoothAvailable
                        && bluetoothAdapter != null
                        && bluetoothAdapter.isEnabled()
                        && bluetoothToken != null) {
					showUnlockConfirmDialog();
				} else {
					showErrorDialog();
                }
			}
			break;

		}
	}

	/**
	 * Sets the default title first, so a booking without authorization, or one neither pending nor
	 * approved, keeps it.
	 */
	public void bindTitle(View view) {
		titleText = (TextView) view.findViewById(R.id.txt_title_next_active_booking);
		Autorizzazione autorizzazione = this.bookingDetails.getAutorizzazione();
		titleText.setText(R.string.title_active_booking);
		if (autorizzazione != null) {
			if (autorizzazione.isDaAutorizzare()) {
				titleText
						.setText(R.string.title_active_booking_needs_approval);
			} else if (autorizzazione.isAutorizzata()) {
				titleText.setText(R.string.title_active_booking_approved);
			}
		}
	}

	/**
	 * Asks RentalService for the current rental state; BookingCheckReceiver handles the answer and
	 * uses unlockListener, so onClick must set it first.
	 */
	final void showErrorDialog() {

		AuthorityResponseReceiver rentalCheck = new BookingCheckReceiver(
				R.string.alert_error_title, R.string.splash_dialog_startup_error, unlockListener);
		rentalCheck.setListener(errorDialog);
		PendingIntent pi = rentalCheck.getPendingIntent(getActivity());
		scheduler.fetchRentalState(pi);
	}
	
	/**
	 * Turns a rental state reply into the next screen. If a pickup is already running it shows an
	 * error dialog leading to the drawer; otherwise it opens plate confirmation when the current
	 * view disables QR, else the QR pickup screen.
	 */
	class BookingCheckReceiver extends SimpleDialogReceiver {
		final NextActiveBookingFragment parentFragment = NextActiveBookingFragment.this;
		
		public BookingCheckReceiver(int titleField, int descField, View.OnClickListener listener) {
			super(titleField, descField, listener);
		}

		@Override
		public void handleResponse(Context context, Intent intent) {
			
			Map result = (Map) intent.getSerializableExtra("data");
			RentalAppState rentalAppState = RentalAppState.getInstance(NextActiveBookingFragment.this.getActivity());
			 
				rentalAppState.updateState(result);
				if (rentalAppState.isPickup()){
					DialogFactory.createErrorDialog(context, R.string.alert_title_booking_ongoing, 
							R.string.alert_message_booking_ongoing, new BookingOngoingDrawerListener(this)).show();
				} else {

					// Re-resolves currentView after updateState, since the active view may have
					// changed.
					for (AppView appView : rentalAppState.getAppViews()){
						if (appView.getName().equalsIgnoreCase(rentalAppState.getActiveAppView())){
							currentView = appView;
						}
					}
					// currentView must be non-null here; it keeps its older value when no view
					// name matches.
					if (currentView.getViewParameters().isQrDisable()) {
						openPickupConfirmation();
					} else {
						openPickupQrCode();
					}
				}
		}
		
		@Override
		public void notifySessionLost(){
			errorDialog.dismiss();
		}

	}
	
	/**
	 * Handles a successful cancellation and reports errors with a short toast.
	 */
	class CancelBookingReceiver extends SimpleDialogReceiver {

		public CancelBookingReceiver() {}
		
		@Override
		public void handleResponse(Context context, Intent intent) {
			// dialogHelper is created in onActivityCreated, so it may still be null here.
			if (dialogHelper == null) {
				dialogHelper = new LoadingDialog(NextActiveBookingFragment.this.getActivity());
			}
			// Clears the plate and booking id and sets quick-tour running, then fetches the rental
			// state so ReturnToDrawerReceiver can reopen the drawer.
			RentalAppState.getInstance(NextActiveBookingFragment.this.getContext()).setPlate("");
			returnReceiver = new ReturnToDrawerReceiver(R.string.alert_error_title, 
					R.string.splash_dialog_startup_error, null);
			RentalAppState.getInstance(NextActiveBookingFragment.this.getActivity()).setBookingId((Long)null);
			RentalAppState.getInstance(NextActiveBookingFragment.this.getActivity()).setQuickTourRunning(true);
		    returnReceiver.setListener(dialogHelper);
			PendingIntent pi = returnReceiver.getPendingIntent(NextActiveBookingFragment.this.getActivity());
			scheduler.fetchRentalState(pi);
		}

		@Override
		public void showErrorDialog(Context context, Intent intent) {
			Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void notifySessionLost(){
			dialogHelper.dismiss();
		}

	}

	/**
	 * After a cancellation, stores the fresh rental state and restarts DrawerActivity as a new
	 * task with START_VIEW 0.
	 */
	private class ReturnToDrawerReceiver extends SimpleDialogReceiver {

		public ReturnToDrawerReceiver(int titleField, int descField, View.OnClickListener listener) {
			super(titleField, descField, listener);
		}
		
		@Override
		public void handleResponse(Context context, Intent intent) {
			
			HashMap result = (HashMap) intent.getSerializableExtra("data");
			
				RentalAppState.getInstance(NextActiveBookingFragment.this.getActivity()).updateState(result);				
				Intent intent2 = new Intent(NextActiveBookingFragment.this.getActivity(), DrawerActivity.class);
				intent2.putExtra("START_VIEW", 0);
				// CLEAR_TASK with NEW_TASK removes the existing back stack, so this booking screen
				// cannot be returned to.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				        Intent.FLAG_ACTIVITY_CLEAR_TASK);
				NextActiveBookingFragment.this.startActivity(intent2);
		}
		
		@Override
		public void showErrorDialog(Context context, Intent intent) {
			super.showErrorDialog(context, intent);
		}
		
	}
		
    @Override
	public void onLocation(Location location) {

	}

	@Override
	public void onError(String error) {

	}


	/**
	 * Keeps the activity as listener when it implements the interface; otherwise the cast fails,
	 * an error is logged and listener stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (ParentActivityListener) activity;
		} catch (ClassCastException e) {
			DebugLog.error("ERROR", "Must implement interface");
		}
		super.onAttach(activity);
	}

	/**
	 * Declares no methods; onAttach uses it only as a type check on the host activity.
	 */
	public interface ParentActivityListener {
			
	}

	/**
	 * Runs after onCreateView, so every view field is already bound here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		bookingIdText.setText(Long.toString(bookingDetails.getCodeBoooking()));
		pickupDateText.setText(DateUtils.formatDateTime(bookingDetails
				.getDataStart()));
		deliveryDateText.setText(DateUtils.formatDateTime(bookingDetails
				.getDataEnd()));
		// Both lot ids are unboxed with longValue, so they must be non-null whenever the lot list
		// exists.
		if (RentalAppState.getInstance(getActivity()).getParkingLots() != null) {
			for (ParkingLot pl : RentalAppState.getInstance(getActivity())
					.getParkingLots()) {
				if (pl.getId() == bookingDetails.getParkingLotId().longValue()) {
					depositText.setText(pl.getName());
					break;
				}
			}

			for (ParkingLot pl : RentalAppState.getInstance(getActivity())
					.getParkingLots()) {
				if (pl.getId() == bookingDetails.getDestinationParkingLotId()
						.longValue()) {
					destinationDepositText.setText(pl.getName());
					// Destination names longer than 18 characters push the fuel label and value
					// down by 30 pixels of top padding.
					if (destinationDepositText.getText().length() > 18) {
						fuelText.setPadding(0, 30, 0, 0);
						fuelLabel.setPadding(0, 30, 0, 0);
					}
					break;
				}
			}
		}

		if (bookingDetails != null
				&& bookingDetails.getDestinazione() != null) {
			if (bookingDetails.getDestinazione().getNome() != null
					&& !bookingDetails.getDestinazione().getNome().equals("")) {
				intermediateDepositText.setText(bookingDetails
						.getDestinazione().getNome());
			}
		} else if (bookingDetails != null
				&& bookingDetails.getDestinazione() == null) {
			intermediateText.setVisibility(View.GONE);
			intermediateDepositText.setVisibility(View.GONE);
		}

		dialogHelper = new LoadingDialog(getActivity());

		ztlCheckBox.setEnabled(false);

		// The range-in-km display takes priority over fuel level; if neither setting is on, or
		// there is no vehicle, both fuel views are hidden.
		if (bookingDetails.getVehicle() != null
				&& RentalAppState.getInstance(getActivity()).getContextApp()
						.getDisplaySettings().getShowRangeKmIndicator()) {
			fuelLabel.setText(R.string.label_autonomia);
			try {
				fuelText.setText(bookingDetails.getVehicle()
						.getKmAutonomia() != null ? bookingDetails
						.getVehicle().getKmAutonomia().toString()
						+ " km" : "");
			} catch (NullPointerException e) {
				fuelText.setText("");
			}
		} else if (bookingDetails.getVehicle() != null
				&& RentalAppState.getInstance(getActivity()).getContextApp()
						.getDisplaySettings().getFuelLevelIndicator()) {
			// Needs a non-null fuel level, since toString is called on it directly.
			fuelLabel.setText(R.string.label_livelloCarburante);
			fuelText.setText(bookingDetails.getVehicle()
					.getLivelloCarburante().toString()
					+ " %");
		} else {
			fuelLabel.setVisibility(View.GONE);
			fuelText.setVisibility(View.GONE);
		}

		if (bookingDetails.getVehicle() != null
				&& !"".equals(bookingDetails.getVehicle().getPlate())) {
			// Offline, updateButtonStates took the listeners away, and an authorization blocks
			// modification, so those buttons stay disabled.
			unlockButton.setEnabled(unlockButton.hasOnClickListeners());
			modifyBookingButton.setEnabled(modifyBookingButton.hasOnClickListeners()
					&& bookingDetails.getAutorizzazione() == null);
			ztlCheckBox.setChecked(bookingDetails.isZtl());
			plateText.setText(bookingDetails.getVehicle().getPlate());
			RentalAppState.getInstance(getActivity()).setPlate(
					bookingDetails.getVehicle().getPlate());
			modelText.setText(bookingDetails.getVehicle()
					.getVehicleModel().getName());
		} else {
			// Without an assigned vehicle the unlock button is disabled regardless of what
			// updateButtonStates did.
			plateText.setText(getResources().getString(R.string.unassigned_plate));
			unlockButton.setEnabled(false);
		}
	}

	/**
	 * The new booking is dereferenced before any null check, so it must be non-null. Deposit and
	 * destination both take the deposit's name.
	 */
	@Override
	public void onBookingDetails(BookingDetails bookingDetails, String error) {
		this.bookingDetails = bookingDetails;
		pickupDateText.setText(DateUtils.formatDateTime(bookingDetails
				.getDataStart()));
		deliveryDateText.setText(DateUtils.formatDateTime(bookingDetails
				.getDataEnd()));

		if (this.bookingDetails != null
				&& this.bookingDetails.getDeposit() != null) {
			depositText.setText(this.bookingDetails.getDeposit().getName());
			destinationText.setText(this.bookingDetails.getDeposit().getName());
		}

		if (bookingDetails.getVehicle() != null
				&& !"".equals(bookingDetails.getVehicle().getPlate())) {
			
			ztlCheckBox.setChecked(bookingDetails.isZtl());
			plateText.setText(bookingDetails.getVehicle().getPlate());
			modelText.setText(bookingDetails.getVehicle().getVehicleModel()
					.getName());
		} else {
			plateText.setText(getResources().getString(R.string.unassigned_plate));
		}

		
		// Enables unlock whenever a plate exists, without checking the network or Bluetooth;
		// modify is enabled here and updateModifyButton may disable it again.
		if (this.bookingDetails != null && this.bookingDetails.getVehicle() != null && 
				this.bookingDetails.getVehicle().getPlate() != null){
			modifyBookingButton.setEnabled(true);
			unlockButton.setEnabled(true);
		} else { 
			unlockButton.setEnabled(false);
		}
		
		updateModifyButton();
		// Refreshes the title from the new booking's authorization.
		bindTitle(getView());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result, from any request code, must carry a BookingDetails under "data" in a
		// non-null intent.
		if (resultCode == Activity.RESULT_CANCELED) { 
			return;
		}
		 
		onBookingDetails((BookingDetails) intent.getSerializableExtra("data"), "");
	}
	
	/**
	 * Opens plate confirmation for a booking pickup; the vehicle must be assigned, since its plate
	 * is read.
	 */
	private void openPickupConfirmation(){
		Intent intent2 = new Intent(getActivity(),
				PickupConfermaTargaActivity.class); 
		intent2.putExtra("PICKUP_TYPE", RentalAppState.ServiceType.BOOKING_CAR);
		intent2.putExtra("PICKUP_TARGA", bookingDetails.getVehicle().getPlate());
		startActivity(intent2);
	}
	
	/**
	 * Restarts DrawerActivity in a cleared task, dropping this screen from the back stack.
	 */
	final void openDrawer(){
		Intent intent = new Intent(getActivity(), DrawerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);		
	}
	
	private void openPickupQrCode() {
		Intent intent2 = new Intent(getActivity(),
				PickupQrCodeActivity.class);
		intent2.putExtra("PICKUP_TYPE", RentalAppState.ServiceType.BOOKING_CAR);
		startActivity(intent2);
	}

	/**
	 * Receives a requested Bluetooth token; errors are ignored and leave bluetoothToken as it was.
	 */
	private class BluetoothTokenReceiver extends AuthorityResponseReceiver {

		@Override
		public void handleResponse(Context context, Intent intent) {
			// Without a "data" extra, an empty token is stored, so bluetoothToken ends up non-null
			// either way.
			bluetoothToken = new BluetoothToken();
			if (intent.hasExtra("data")) {
				bluetoothToken = (BluetoothToken) intent.getExtras().getSerializable("data");
			}
			// Persists the token so that loadStoredToken finds it the next time this fragment is
			// created.
			saveToken();
		}

		@Override
		public void showErrorDialog(Context context, Intent intent) {

		}
	}
}
