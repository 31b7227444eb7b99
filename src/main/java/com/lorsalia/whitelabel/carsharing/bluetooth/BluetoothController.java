/*
 * Drives one Bluetooth LE command (open or close) to a vehicle, then the server calls and screens
 * that follow it. An init method stores the activity and loading dialog, and init also stores the
 * token, rental state and vehicle. All of these live in static fields that the package's callback
 * classes read and write directly. startOpen, startClose and initAndClose set action, drop any old
 * GATT connection and scan; LeScanCallback picks the device, and GattCallback writes the token's
 * bytes and reads back a result code that getErrorMessage turns into text. On success
 * submitBluetoothTask queues a pickup or dropoff task, and the next activity opens through
 * CommandResultReceiver, or through navigateAfterCommand directly when offline. An init method
 * must run first, since almost every method dereferences activity and progress.
 */
package com.lorsalia.whitelabel.carsharing.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.DialogFactory;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.Segnalazione;
import com.lorsalia.whitelabel.carsharing.SegnalazioneForms;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.service.RentalService;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.activity.DropoffConfermaTargaActivity;
import com.lorsalia.whitelabel.carsharing.activity.FeedbackNoleggioActivity;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffQrCodeActivity;
import com.lorsalia.whitelabel.carsharing.activity.pickup.PickupConfermaActivity;
import com.lorsalia.whitelabel.carsharing.model.AppView;
import com.lorsalia.whitelabel.carsharing.model.Rental;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.task.ConfermaPickupDropoffTask;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;
import com.lorsalia.whitelabel.carsharing.task.bluetooth.PickupDropoffBluetoothTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Map;

public class BluetoothController {

	/**
	 * Created lazily by getInstance; it carries no state of its own, as every field is static and
	 * shared.
	 */
	private static BluetoothController instance;

	/*
	 * Tiene traccia di dove ci troviamo nel flusso dell'app. Di base & per default
	 * ci troviamo nel flusso del QR Code, mentre quando fa partire le activity
	 * di Dropoff diventa false.
	 */
	private static boolean qrFlowActive = true;

	/**
	 * Set only by initAndClose. While true, a GATT result only shows a dialog and resets the flag,
	 * with no server task submitted. It also makes the retry dialog show button_annulla and makes
	 * CloseClickListener skip the QR flow.
	 */
	static boolean closing;
	/**
	 * Supplies the BLE name fragment, the service and characteristic UUIDs and the open and close
	 * byte arrays read by the scan and GATT callbacks.
	 */
	static BluetoothToken token;
	static boolean scanning;
	/**
	 * Zero means no matching device yet. LeScanCallback raises it to 1 on the first match so later
	 * results are ignored, and ScanTimeoutTask treats zero as device not found. It is reset by
	 * init, onCharacteristicWrite and ScanTimeoutTask.
	 */
	static int deviceCounter = 0;
	/**
	 * Created only in init, so scanLeDevice needs init to have run at least once; it posts the
	 * 20-second scan timeout.
	 */
	private static Handler handler;
	private static BluetoothAdapter adapter;
	/**
	 * Fetched lazily from adapter in scanLeDevice and cleared in onCharacteristicWrite, which
	 * makes a pending ScanTimeoutTask do nothing and the next scan fetch it again.
	 */
	static BluetoothLeScanner scanner;
	/**
	 * The same instance is passed to startScan, stopScan and flushPendingScanResults so the stop
	 * calls match the running scan.
	 */
	static ScanCallback scanCallback = new LeScanCallback();
	private static final BluetoothGattCallback gattListener = new GattCallback();
	/**
	 * The single live connection. Each start method and connectGatt disconnect, close and null it
	 * before connecting again, and onCharacteristicRead does the same after the result.
	 */
	static BluetoothGatt gatt;
	static byte[] commandBytes;
	/**
	 * Either "open" or "close"; it picks the command bytes, the error texts and dialog titles, the
	 * server task key and the screen shown afterwards.
	 */
	static String action;
	private static RentalAppState rental;
	private static Veicolo vehicle;

	/**
	 * Context for every dialog, toast and intent here; each init method replaces it.
	 */
	static Activity activity;
	static LoadingDialog progress;
	/**
	 * Stored by submitBluetoothTask and initWithReport and passed to ConfermaPickupDropoffTask on
	 * a booking close; an open submits null.
	 */
	static Segnalazione report;

	/**
	 * Also called by RetryClickListener. Unlike initAndClose it leaves closing unchanged, so the
	 * result takes the normal server path unless closing is still set.
	 */
	public static void startClose() {
		action = "close";
		if(checkBluetoothAvailable()) {
			if(gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
				try {
					// Blocks the calling thread for one second after closing the old connection,
					// before the new scan starts.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			scanLeDevice(true);
		}		
	}

	/**
	 * The method itself is synchronized on the class, so the inner block only repeats the null
	 * check under the same lock.
	 */
	public static synchronized BluetoothController getInstance() {
		if(instance == null) {
			synchronized(BluetoothController.class) {
				if(instance == null) {
					instance = new BluetoothController();
				}
			}
		}

		return instance;
	}

	public static BluetoothToken getToken() {
		return token;
	}

	/**
	 * Needs activity to be set. It returns false in three cases: no BLE feature (toast only), and
	 * no BluetoothManager or no adapter (toast and finish the activity). On success it caches
	 * adapter for scanLeDevice.
	 */
	public static boolean checkBluetoothAvailable() {
		// Use this check to determine whether BLE is supported on the device.  Then you can selectively disable BLE-related features.
		if(!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(activity, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			BluetoothManager bluetoothManager =
					(BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

			if(bluetoothManager == null) {
				Toast.makeText(activity, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
				activity.finish();
				return false;
			} else {
				adapter = bluetoothManager.getAdapter();

				if(adapter == null) {
					Toast.makeText(activity, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
					activity.finish();
					return false;
				}
			}
		}

		return true;
	}

	private static void showOpenCloseError() {
		final CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setWideButtons(true);

		// Any action other than "open", including null, gets the closing message.
		if("open".equals(action)){
			dialog.setMessageResource(R.string.msg_errore_1_apertura_bt);
		}
		else {
			dialog.setMessageResource(R.string.msg_errore_2_chiusura_bt);
		}

		dialog.setTitle(R.string.title_errore);
		dialog.setPositiveButton(R.string.button_close, new DismissClickListener(dialog));

		dialog.show();
	}

	/**
	 * Called from CloseClickListener outside closing mode. It clears qrFlowActive, which only init
	 * sets back to true, and hands the dropoff to the QR or plate screen with the vehicle's
	 * position, accuracy and a freshly built report.
	 */
	static void openQrActivity() {
		// Facciamo diventare questo flag false per entrare nel nuovo
		// flusso presente nell'activity FeedbackNoleggioActivity
		qrFlowActive = false;
		
		DebugLog.debug("CarSharing", "Passo la palla alla QRCODEACTIVITY");

		// Matches the active view name ignoring case, with no break, so the last matching view
		// wins. No match leaves null and takes the QR branch.
		AppView appView = null;
		for(AppView v : rental.getAppViews()) {
			if(v.getName().equalsIgnoreCase(rental.getActiveAppView())) {
				appView = v;
			}
		}

		// Per usare il comando DROPOFF senza scansionare il QR Code
		if(appView != null && appView.getViewParameters().isQrDisable()) {
			// With isQrDisable the same extras go straight to DropoffConfermaTargaActivity,
			// skipping the QR scan.
			Intent intent = new Intent(activity, DropoffConfermaTargaActivity.class);
			intent.putExtra("lat", vehicle.getLat());
			intent.putExtra("lon", vehicle.getLng());
			intent.putExtra("accuracy", vehicle.getCurrentVehicleStatus().getAccuracy());
			intent.putExtra("SEGNALAZIONE", SegnalazioneForms.buildSegnalazione(activity));
			activity.startActivity(intent);
		}
		// Per usare il comando DROPOFF scansionando il QR Code
		else {
			Intent intent = new Intent(activity, DropoffQrCodeActivity.class);
			intent.putExtra("lat", vehicle.getLat());
			intent.putExtra("lon", vehicle.getLng());
			intent.putExtra("accuracy", vehicle.getCurrentVehicleStatus().getAccuracy());
			intent.putExtra("SEGNALAZIONE", SegnalazioneForms.buildSegnalazione(activity));
			activity.startActivity(intent);
		}
	}

	/**
	 * Runs after the server accepted the BLE result, or at once when offline. "open" opens
	 * PickupConfermaActivity with FROM_BT and a service type taken from the active view, where
	 * anything not BOOKING_CAR counts as ONDEMAND_CAR. "close" on a booking confirms the dropoff
	 * with the server; otherwise it clears the selection and report and opens feedback. Other
	 * action values do nothing.
	 */
	private static void navigateAfterCommand() {
		switch (action) {
		case "open":
			if("BOOKING_CAR".equals(rental.getActiveAppView())) {
				Intent intent = new Intent(activity, PickupConfermaActivity.class).putExtra("PICKUP_CONFERMA_APP_VIEW", RentalAppState.ServiceType.BOOKING_CAR);
				intent.putExtra("FROM_BT", true);
				activity.startActivity(intent);
			}
			else {
				Intent intent = new Intent(activity, PickupConfermaActivity.class).putExtra("PICKUP_CONFERMA_APP_VIEW", RentalAppState.ServiceType.ONDEMAND_CAR);
				intent.putExtra("FROM_BT", true);
				activity.startActivity(intent);
			}
			break;
		case "close":
			if("BOOKING_CAR".equals(rental.getActiveAppView())) {
				// ErrorReceiver handles the confirmation reply: it fetches the rental state, and
				// CloseSuccessReceiver then opens feedback.
				AuthorityResponseReceiver rcv = new ErrorReceiver();
				ConfermaPickupDropoffTask task = new ConfermaPickupDropoffTask(report,
						rcv.getPendingIntent(activity), activity, rental.getRecoveryRentalId(),
						"DROPOFF",
						rental.getRentalId(),
						RentalAppState.ServiceType.BOOKING_CAR);
				ProxyRestDatabase.saveOrExecute(task, activity, "DROPOFF_BT_VEHICLE_STATE");
				// Offline, the feedback screen opens here directly and the activity is finished.
				if(!RentalAppState.isNetworkAvailable(activity)) {
					navigateToFeedback();
				}
			}
			else {
				rental.clearSelection();

				SegnalazioneForms.clearSegnalazione(activity);
				
				Bundle bundle = new Bundle();
				bundle.putLong("idNoleggioRec", rental.getRecoveryRentalId());
				Intent intent = new Intent(activity, FeedbackNoleggioActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * The recovery rental id is read before clearSelection runs. The activity is finished after
	 * feedback starts, unlike in the non-booking close branch of navigateAfterCommand.
	 */
	private static void navigateToFeedback() {
		Bundle bundle = new Bundle();
		bundle.putLong("idNoleggioRec", rental.getRecoveryRentalId());
		rental.clearSelection();

		SegnalazioneForms.clearSegnalazione(activity);

		Intent intent = new Intent(activity, FeedbackNoleggioActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);

		activity.finish();
	}

	/**
	 * Receives the reply to PickupDropoffBluetoothTask; both paths dismiss the loading dialog
	 * first.
	 */
	private static class CommandResultReceiver extends AuthorityResponseReceiver {

		public CommandResultReceiver() {}

		@Override
		public void showErrorDialog(Context ctx, Intent i) {
			progress.dismiss();
			showOpenCloseError();
		}

		@Override
		public void handleResponse(Context ctx, Intent i) {
			progress.dismiss();
			navigateAfterCommand();
		}
	}

	/**
	 * An instance method, unlike startClose, with the same steps: action "open", BLE check,
	 * teardown of any old connection, a one-second pause, then the scan.
	 */
	public void startOpen() {
		action = "open";
		if(checkBluetoothAvailable()) {
			if(gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			scanLeDevice(true);
		}
	}

	/**
	 * With enable true it gets the scanner lazily, gives up silently with the dialog dismissed
	 * when there is none, posts a ScanTimeoutTask for 20000 ms and starts scanning. The timeout is
	 * not removed when a device is found, so ScanTimeoutTask relies on scanner and deviceCounter.
	 * With false it stops and flushes the scan, and dismisses the dialog only if a scanner exists.
	 * The scan message is shown on both paths.
	 */
	public static void scanLeDevice(final boolean enable) {
		progress.showMessage(activity.getResources().getString(R.string.bt_scan_in_progress));

		Log.i("scanLeDevice", "enable " + enable);

		if(enable) {
			if(scanner == null)
				scanner = adapter.getBluetoothLeScanner();
			if(scanner == null) {
				progress.dismiss();
				return;
			}
			// Stops scanning after a pre-defined scan period.
			handler.postDelayed(new ScanTimeoutTask(), 20000);
			scanning = true;
			scanner.startScan(scanCallback);
		} else {
			scanning = false;
			if(scanner != null) {
				scanner.stopScan(scanCallback);
				scanner.flushPendingScanResults(scanCallback);
				
				progress.dismiss();
			}
		}
	}

	/**
	 * GattCallback calls this from Bluetooth callback threads, so the dialog is built and shown on
	 * the activity's main looper. A BadTokenException is tracked and replaced by a long toast of
	 * the same text.
	 */
	static void showDialog(final int titleRes, final String text) {

		// Il dialog viene mostrato sul looper principale dell'Activity.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(() -> {
			final Dialog dialog = DialogFactory.createTitledMessageDialog(activity, titleRes, text, null);

			// If the activity's window is no longer valid, fall back to a toast.
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				AnalyticsUtil.getInstance().trackEvent("Bluetooth", e.getLocalizedMessage());
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only the first byte counts: listed codes map to their string resources and any other value
	 * to string_bt_errore_generico, while an empty array throws ArrayIndexOutOfBoundsException.
	 * For a value starting with 0x00 it returns string_comando_ok, whose text GattCallback
	 * compares to decide success.
	 */
	public static String getErrorMessage(byte[] bytes) {
		Resources resources = activity.getResources();

		Log.i("getErroreBluetooth", String.valueOf(bytes[0]));
		if(bytes[0] == 0x00) {
			return resources.getString(R.string.string_comando_ok);
		} else if(bytes[0] == 0x0B) {
			return resources.getString(R.string.string_comando_fuori_sequenza);
		} else if(bytes[0] == 0x0C) {
			return resources.getString(R.string.string_comando_scaduto);
		} else if(bytes[0] == 0x0D) {
			return resources.getString(R.string.string_comando_sconosciuto);
		} else if(bytes[0] == 0x0E) {
			return resources.getString(R.string.string_comando_incompatibile);
		} else if(bytes[0] == 0x0F) {
			return resources.getString(R.string.string_comando_non_eseguito);

		} else if(bytes[0] == 0x15) {
			return resources.getString(R.string.string_posizione_non_valida);
		} else if(bytes[0] == 0x16) {
			return resources.getString(R.string.string_chiave_non_inserita);
		} else if(bytes[0] == 0x17) {
			return resources.getString(R.string.string_motore_acceso);
		} else if(bytes[0] == 0x18) {
			return resources.getString(R.string.string_auto_non_collegata);
		} else if(bytes[0] == 0x19) {
			return resources.getString(R.string.string_carburante_insufficiente);
		} else if(bytes[0] == 0x20) {
			return resources.getString(R.string.string_auto_non_chiusa);
		} else if(bytes[0] == 0x33) {
			return resources.getString(R.string.string_auto_non_aperta);
		}

		return resources.getString(R.string.string_bt_errore_generico);
	}

	/**
	 * The only initializer that sets token, rental, vehicle and handler. new Handler() binds to
	 * the calling thread's looper, so it must be called on such a thread. It resets deviceCounter
	 * and qrFlowActive but leaves closing and action as they were.
	 */
	public void init(Activity act, BluetoothToken tok, RentalAppState ren, Veicolo veicolo) {
		activity = act;
		token = tok;
		rental = ren;
		vehicle = veicolo;
		handler = new Handler();
		progress = new LoadingDialog(act);
		deviceCounter = 0;
		qrFlowActive = true;
	}

	/**
	 * The retry dialog is used only when online with action "close". Otherwise a plain dialog
	 * titled by action shows fallbackMessage, and titleRes is ignored. Example: action "close",
	 * online, closing false gives ErrorDialogTask(titleRes, chiusura_veicolo_msg_negative_2,
	 * button_standard, fallbackMessage).
	 */
	public static void showCommandError(int titleRes, String fallbackMessage) {
		String errorMessage = "";

		int buttonLabel;
		if(closing) {
			buttonLabel = R.string.button_annulla;
			errorMessage = activity.getString(R.string.chiusura_veicolo_msg_negative_3);
		} else {
			buttonLabel = R.string.button_standard;
			errorMessage = activity.getString(R.string.chiusura_veicolo_msg_negative_2);
		}

		if(!RentalAppState.isNetworkAvailable(activity) || !action.equals("close")) {
			showDialog(action.equals("open") ? R.string.apertura_veicolo_title : R.string.chiusura_veicolo_title, fallbackMessage);
		} else {
			// Dobbiamo mettere questo pezzo di codice all'interno dell'UI-Thread
			// così da evitare crash dell'applicazione.
			Handler mainHandler = new Handler(activity.getMainLooper());
			Runnable task = new ErrorDialogTask(titleRes, errorMessage, buttonLabel, fallbackMessage);
			mainHandler.post(task);
		}
	}

	/**
	 * Sets up a standalone close: only activity, progress, closing and action are set, so token,
	 * handler and rental must come from an earlier init. With closing true, the result only shows
	 * a dialog.
	 */
	public void initAndClose(Activity act) {
		activity = act;
		progress = new LoadingDialog(act);
		closing = true;
		action = "close";

		if(checkBluetoothAvailable()) {
			if(gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			scanLeDevice(true);
		}
	}

	/**
	 * Called by LeScanCallback for the first matching device. With no connection it stops the scan
	 * first. With an old connection it closes that and reconnects without stopping the scan, which
	 * onCharacteristicWrite stops later.
	 */
	public static void connectGatt(BluetoothDevice device) {
		progress.showMessage(activity.getResources().getString(R.string.bt_connessione_in_progress));
		
		if(gatt == null) {
			Log.i("Connect", "Connect Gatt");
			scanLeDevice(false);
			progress.showMessage(activity.getResources().getString(R.string.bt_connessione_in_progress));
			gatt = device.connectGatt(activity, false, gattListener);
		} else {
			Log.i("Disconnect", "Disconnect Gatt");
			gatt.disconnect();
			gatt.close();
			gatt = null;
			gatt = device.connectGatt(activity, false, gattListener);
		}
	}

	/**
	 * Called by GattCallback after a successful command outside closing mode. BOOKING_CAR copies
	 * the booking id into rentalId and sends the booking and recovery rental ids as "BOOKING".
	 * ONDEMAND_CAR sends -1 and the first rental's id as "RENTAL", throwing on an empty list, and
	 * any other view queues nothing. The key is "PICKUP_BT" for "open" and "DROPOFF_BT" otherwise.
	 */
	public static void submitBluetoothTask(Segnalazione sgn) {
		
		if(RentalAppState.isNetworkAvailable(activity)) {
			activity.runOnUiThread(new UpdateProgressTask());
		}

		report = sgn;
		PendingIntent pi = new CommandResultReceiver().getPendingIntent(activity);
		
		if(rental.getActiveAppView().equals("BOOKING_CAR")) {
			rental.setRentalId(rental.getBookingId());
			
			PickupDropoffBluetoothTask task = 
					new PickupDropoffBluetoothTask(rental.getBookingId(), rental.getRecoveryRentalId(), 
							"BOOKING", 
							pi, activity, action, vehicle);
	
			if("open".equals(action))
				ProxyRestDatabase.saveOrExecute(task, activity, "PICKUP_BT");
			else
				ProxyRestDatabase.saveOrExecute(task, activity, "DROPOFF_BT");
			
		} else if(rental.getActiveAppView().equals("ONDEMAND_CAR")) {
			PickupDropoffBluetoothTask task = 
					new PickupDropoffBluetoothTask(-1L, 
							((Rental) rental.getRentals().get(0)).getRentalId(), 
							"RENTAL", 
							pi, activity, action, vehicle);
	
			if("open".equals(action))
				ProxyRestDatabase.saveOrExecute(task, activity, "PICKUP_BT");
			else
				ProxyRestDatabase.saveOrExecute(task, activity, "DROPOFF_BT");
		}
		
		// Offline, navigation runs here rather than from CommandResultReceiver.
		if(!RentalAppState.isNetworkAvailable(activity)) {
			navigateAfterCommand();
		}
	}

	/**
	 * Sets only activity, progress and report; token, rental and handler must come from an earlier
	 * init.
	 */
	public void initWithReport(Activity act, Segnalazione sgn) {
		activity = act;
		progress = new LoadingDialog(act);
		report = sgn;
	}

	/**
	 * Receives the dropoff confirmation of a booking close. On success it fetches the rental
	 * state, with CloseSuccessReceiver finishing the flow and FinishClickListener on its error
	 * dialog, then unregisters. On error it unregisters before showing the dialog.
	 */
	static class ErrorReceiver extends SimpleDialogReceiver {
		private CloseSuccessReceiver dmy;
		private ErrorReceiver() {}

		@Override
		public void handleResponse(Context ctx, Intent i) {
			RentalService authorities = RentalService.getInstance(activity);

			dmy = new CloseSuccessReceiver(R.string.alert_error_title, R.string.splash_dialog_startup_error, new FinishClickListener(this));

			// Dobbiamo fare un fetch del rentalState
			authorities.fetchRentalState(dmy.getPendingIntent(activity));
			unregister(ctx);
		}
		
		@Override
		public void showErrorDialog(Context ctx, Intent i) {
			unregister(ctx);
			super.showErrorDialog(ctx, i);
		}
	}
	
	/**
	 * On the fetched rental state it keeps the recovery id, clears the selection, applies the
	 * "data" map and clears the report. It then opens feedback, unregisters and finishes the
	 * activity.
	 */
	private static class CloseSuccessReceiver extends SimpleDialogReceiver {
		public CloseSuccessReceiver(int titleResId, int messageResId, View.OnClickListener handler) {
			super(titleResId, messageResId, handler);
		}

		@Override
		public void handleResponse(Context ctx, Intent i) {
			Bundle bundle = new Bundle();
			bundle.putLong("idNoleggioRec", rental.getRecoveryRentalId());
			rental.clearSelection();

			@SuppressWarnings("unchecked")
			Map<String, Object> mappa = (Map<String, Object>)i.getSerializableExtra("data");
			rental.updateState(mappa);

			SegnalazioneForms.clearSegnalazione(activity);
			
			Intent intent = new Intent(activity, FeedbackNoleggioActivity.class);
			intent.putExtras(bundle);
			
			// True unless openQrActivity ran since the last init.
			intent.putExtra("chiusura_bt", qrFlowActive);
			activity.startActivity(intent);
			unregister(activity);
			activity.finish();
		}

		@Override
		public void showErrorDialog(Context ctx, Intent i) {
			unregister(ctx);
			super.showErrorDialog(ctx, i);
		}
	}
}
