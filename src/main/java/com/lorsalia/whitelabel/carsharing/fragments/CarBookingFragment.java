/*
 * Shows one vehicle's details and offers its booking actions. Confirm stores the vehicle in the
 * shared RentalAppState and opens the QR-code pickup screen. The blank cancel button asks for
 * confirmation in a dialog. Every other clicked view starts a RentalTask with the vehicle's
 * position and plate, and both routeView and cancelButton land here. The task is handed
 * PickupStateReceiver's PendingIntent to report on. Its handleResponse updates the rental state
 * and plate in RentalAppState and restarts DrawerActivity, while its error path shows a dialog.
 * onCreateView must run before any click, since it creates bookingManager, the buttons and
 * pickupReceiver.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.permissions.PermissionCompat;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;

/**
 * Fragment con i dati del veicolo e le azioni di prenotazione
 */
public class CarBookingFragment extends Fragment implements View.OnClickListener {

	/**
	 * cancelButton is shown when showCancelButtons is false and cancelBlankButton when it is true,
	 * and only cancelBlankButton opens the confirmation dialog.
	 */
	private Button confirmButton, cancelButton, cancelBlankButton;

	private TextView vehicleNameView, addressView, fuelView, rangeView, seatsView, plateView, routeView;
	/**
	 * Display texts taken from the constructor and copied into the views in onCreateView, where
	 * fuel gets "%" appended and range gets " Km".
	 */
	private String vehicleNameText, addressText, fuelLevelText, rangeText, plateText, seatsText;
	/**
	 * Boxed Boolean unboxed in onCreateView, so a null here throws NullPointerException there.
	 */
	private Boolean showCancelButtons;

	/**
	 * Obtained from RentalAppState.getInstance in onCreateView and null before that, yet used by
	 * onClick and both receivers.
	 */
	RentalAppState bookingManager;
	/**
	 * Created in onCreateView and only used by RentalEndReceiver.notifySessionLost, which
	 * dismisses it.
	 */
	LoadingDialog sessionManager;
	private Veicolo vehicle;
	private RentalTask rentalTask;

	/**
	 * Built at the end of onCreateView; its PendingIntent is what RentalTask is given to deliver
	 * its outcome.
	 */
	private CarBookingFragment.PickupStateReceiver pickupReceiver;

	/**
	 * Every value lives only in fields, not in the fragment's arguments Bundle.
	 */
	public CarBookingFragment(Veicolo vehicle, String vehicleNameText, String addressText, String fuel, String range, String plate, String seatsText, Boolean showCancelButtons) {
		super();
		this.vehicle = vehicle;
		this.vehicleNameText = vehicleNameText;
		this.addressText = addressText;
		this.fuelLevelText = fuel;
		this.rangeText = range;
		this.plateText = plate;
		this.seatsText = seatsText;
		this.showCancelButtons = showCancelButtons;
	}

	/**
	 * Positive button hands this fragment and the dialog to DeleteBookingClick, negative to
	 * ProcessDismissClick.
	 */
	private void showCancelDialog() {
		CustomAlertDialog cad = new CustomAlertDialog(getActivity());
		cad.setTitle("Conferma");
		cad.setMessage("Confermi la cancellazione della prenotazione?");
		cad.setPositiveButton(R.string.button_confirm, new DeleteBookingClick(this, cad));
		cad.setNegativeButton(R.string.button_annulla, new ProcessDismissClick(this, cad));
		cad.show();
	}

	@Override
	public void onClick(View view) {
		// Buttons are told apart by comparing with the references stored in onCreateView.
		if (view.equals(confirmButton)) {
			// The vehicle is placed in the shared state before PickupQrCodeActivity starts, and
			// ONDEMAND_CAR is passed as its pickup type.
			bookingManager.setVehicle(vehicle);

			Intent i = new Intent(getActivity(), PickupQrCodeActivity.class);
			i.putExtra("PICKUP_TYPE", RentalAppState.ServiceType.ONDEMAND_CAR);
			startActivity(i);

		} else if (view.equals(cancelBlankButton)) {
			showCancelDialog();
		} else {
			//AGGIUNTA COORDINATE DEL VEICOLO
			Location location = new Location("");
			location.setAccuracy((float)vehicle.getCurrentVehicleStatus().getAccuracy());
			location.setLatitude(vehicle.getCurrentVehicleStatus().getLatitude());
			location.setLongitude(vehicle.getCurrentVehicleStatus().getLongitude());

			PendingIntent pendingResult = pickupReceiver.getPendingIntent(getActivity());
			// The task gets the "PRE_PICKUP" request with the vehicle location and plate, and is
			// executed with the same PendingIntent.
			rentalTask = new RentalTask(pendingResult, getActivity(), "PRE_PICKUP", location, plateText, false);
			rentalTask.execute(pendingResult);

		}
	}

	/**
	 * Messages containing "ERROR CODE" are wrapped: "ERROR CODE 12" is shown as the
	 * errore_ricerca_prenotazione text followed by " (ERROR CODE 12)". Any other message appears
	 * unchanged.
	 */
	private void showErrorDialog(String message) {
		CustomAlertDialog cad = new CustomAlertDialog(getActivity());
		Resources resources = getResources();
		String messaggio = message;
		if (message.contains("ERROR CODE")) {
			messaggio = getResources().getString(R.string.errore_ricerca_prenotazione) + " (" + message + ")";
		}
		cad.setTitle(resources.getString(R.string.alert_error_title));
		cad.setMessage(messaggio);
		cad.setIconResources(R.drawable.check, -1, -1);
		cad.setWideButtons(true);
		cad.setPositiveButton(R.string.button_close, new BookingDismissClick(this, cad));
		cad.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_map_car_prenotazione, container, false);
		vehicleNameView = (TextView) v.findViewById(R.id.nome_veicolo);
		addressView = (TextView) v.findViewById(R.id.indirizzo_veicolo);
		fuelView = (TextView) v.findViewById(R.id.stato_carburante_text_valore);
		rangeView = (TextView) v.findViewById(R.id.autonomia_residua_text_valore);
		seatsView = (TextView) v.findViewById(R.id.numero_posti_text_valore);
		plateView = (TextView) v.findViewById(R.id.numero_targa_text_valore);
		routeView = (TextView) v.findViewById(R.id.percorso_auto);

		// The route link is visible, underlined and enabled only when both coarse and fine
		// location are granted; otherwise it is GONE and disabled, though the listener is still
		// attached.
		if (PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && PermissionCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			routeView.setVisibility(View.VISIBLE);
			routeView.setPaintFlags(routeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			routeView.setEnabled(true);
		} else {
			routeView.setVisibility(View.GONE);
			routeView.setEnabled(false);
		}
		routeView.setOnClickListener(this);
		vehicleNameView.setText(vehicleNameText);
		addressView.setText(addressText);
		fuelView.setText(fuelLevelText + "%");
		rangeView.setText(rangeText + " Km");
		seatsView.setText(seatsText);
		plateView.setText(plateText);

		bookingManager = RentalAppState.getInstance(getActivity());
		sessionManager = new LoadingDialog(getActivity());

		confirmButton = (Button) v.findViewById(R.id.btnOk);
		cancelButton = (Button) v.findViewById(R.id.btnAnnulla);
		cancelBlankButton = (Button) v.findViewById(R.id.btnAnnullaBianco);

		// This runs after the permission check, so with showCancelButtons false the route link
		// becomes INVISIBLE even when permissions were granted.
		if (showCancelButtons) {
			cancelButton.setVisibility(View.GONE);
			cancelBlankButton.setVisibility(View.VISIBLE);
		} else {
			routeView.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			cancelBlankButton.setVisibility(View.GONE);
		}

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cancelBlankButton.setOnClickListener(this);

		// Created last, so a click arriving before onCreateView finishes would find it null.
		pickupReceiver = new CarBookingFragment.PickupStateReceiver();
		return v;
	}

	/**
	 * Receiver per il pickup in app
	 */
	private class PickupStateReceiver extends AuthorityResponseReceiver {

		/**
		 * The returned state is matched case-insensitively against PRE_PICKUP and PICKUP. Any
		 * other state leaves the rental state untouched, but the vehicle and plate are still
		 * stored. DrawerActivity is then started with NEW_TASK|CLEAR_TASK, which clears the
		 * activities already in the task.
		 */
		@Override
		public void handleResponse(Context context, Intent intent) {
			RentalDetail data = (RentalDetail) intent.getSerializableExtra("data");
			String status = data.getState();
			if(status.equalsIgnoreCase(RentalAppState.RentalState.PRE_PICKUP.toString())){
				bookingManager.setRentalState(RentalAppState.RentalState.PRE_PICKUP);
			} else if(status.equalsIgnoreCase(RentalAppState.RentalState.PICKUP.toString())){
				bookingManager.setRentalState(RentalAppState.RentalState.PICKUP);
			}
			bookingManager.setVehicle(vehicle);
			bookingManager.setPlate(data.getPlate());
			Intent i = new Intent(CarBookingFragment.this.getActivity(), DrawerActivity.class);

			i.putExtra("REFRESH_MAP", 0);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			CarBookingFragment.this.startActivity(i);

			// Chiudo l'activity del fragment di prenotazione se è ancora aperta
			if (CarBookingFragment.this.getActivity() != null) {
				// The null check covers the fragment having been detached by the time the response
				// arrives.
				CarBookingFragment.this.getActivity().onBackPressed();
			}

		}

		@Override
		public void showErrorDialog(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			String message = b.getString("message");
			CarBookingFragment.this.showErrorDialog(this.translate(message));
		}

	}



	class RentalEndReceiver extends SimpleDialogReceiver {

		public RentalEndReceiver() {
			super();
		}

		/**
		 * The plate is first cleared and then set to the returned plate, so it ends as
		 * data.getPlate(). Reference, state LIBERO and vehicle null stay as reset.
		 */
		@Override
		public void handleResponse(Context context, Intent intent) {
			RentalDetail data = (RentalDetail) intent.getSerializableExtra("data");
			bookingManager.setPlate("");
			bookingManager.setRentalReference("");
			bookingManager.setRentalState(RentalAppState.RentalState.LIBERO);
			bookingManager.setVehicle(null);
			bookingManager.setPlate(data.getPlate());

			Intent i = new Intent(CarBookingFragment.this.getActivity(), DrawerActivity.class);
			i.putExtra("REFRESH_MAP", 0);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			CarBookingFragment.this.startActivity(i);

			// Chiudo l'activity del fragment di prenotazione se è ancora aperta
			if (CarBookingFragment.this.getActivity() != null) {
				CarBookingFragment.this.getActivity().onBackPressed();
			}
		}

		@Override
		public void showErrorDialog(Context context, Intent intent) {
			// Shows a fixed short "Error" toast, whatever the intent carries.
			Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void notifySessionLost() {
			sessionManager.dismiss();
		}
	}
}
