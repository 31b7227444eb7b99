/*
 * Keeps the Bluetooth tokens of the current booking in the app-state shared preferences.
 * requestBookingToken starts a GetBluetoothTokenTask. Its result comes back later through
 * TokenResultReceiver, which calls saveBookingTokens to write five token strings under keys
 * suffixed with the booking id and to record the id itself. clearBookingTokens undoes this for up
 * to three stored ids, so it must use the same preferences file and key prefixes that
 * saveBookingTokens writes. Also builds the intents used to reopen the app from a notification.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.DrawerActivity;
import com.lorsalia.whitelabel.carsharing.activity.SplashActivity;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.model.bluetooth.BluetoothToken;
import com.lorsalia.whitelabel.carsharing.task.bluetooth.GetBluetoothTokenTask;

public class BookingHelper {
	private static class TokenResultReceiver extends AuthorityResponseReceiver {
		@Override
		public void handleResponse(final Context context, final Intent intent) {
			// When the response carries no "data" extra, a new BluetoothToken is still saved, so
			// the tokens stored for the booking are overwritten with its values rather than kept.
			BluetoothToken token = new BluetoothToken();
			if (intent.hasExtra("data")) {
				final Bundle extras = intent.getExtras();
				token = (BluetoothToken) extras.getSerializable("data");
			}
			saveBookingTokens(context, token);
		}

		@Override
		public void showErrorDialog(final Context context, final Intent intent) {
			// Only a toast is shown; nothing is written to preferences on error.
			Toast.makeText(
					context, context
							.getString(R.string.impossibile_scaricare_token),
					Toast.LENGTH_LONG).show();
		}
	}

	protected static void saveBookingTokens(final Context context,
		final BluetoothToken token) {
		final SharedPreferences storicoSharedPref = context
				.getSharedPreferences(
						context.getString(R.string.stato_applicazione_file_key),
						Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = storicoSharedPref.edit();
		// The id is read from RentalAppState at save time, not taken from the response, so the
		// tokens are filed under whatever booking is current when the reply arrives.
		String idBooking = String.valueOf(RentalAppState.getInstance(context)
				.getBookingId());
		edit.putString("STATO_APPLICAZIONE_ID_BOOKING",
				idBooking);
		edit.putString("OPEN_TOKEN_"
				+ idBooking, token.getOpen_string());
		edit.putString("CLOSE_TOKEN_"
				+ idBooking, token.getClose_string());
		edit.putString("IDBLE_TOKEN_"
				+ idBooking, token.getIdBLE());
		edit.putString("S_UUID_TOKEN_"
				+ idBooking, token.getServiceUUID());
		edit.putString("C_UUID_TOKEN_"
				+ idBooking, token.getCharacteristicUUID());
		// apply() writes to disk asynchronously; the in-memory preferences already hold the new
		// values when it returns.
		edit.apply();
	}

	public static Intent createDrawerIntent(
		final Context context) {
		final Intent drawerIntent = new Intent(context, DrawerActivity.class);
		drawerIntent.putExtra("NotificationMessage", "I am from Notification");
		// CLEAR_TASK together with NEW_TASK drops any existing task, so DrawerActivity starts as
		// the only activity.
		drawerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return drawerIntent;
	}
	public static Intent createSplashIntent(final Context context) {

		final Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("NotificationMessage", "I am from Notification");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// CLEAR_TOP with SINGLE_TOP reuses a running SplashActivity instead of stacking a new one
		// and finishes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static void clearBookingTokens(final Context contextParam) {

		final SharedPreferences storicoSharedPref = contextParam
				.getSharedPreferences(
						contextParam.getString(R.string.stato_applicazione_file_key),
						Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = storicoSharedPref.edit();
		// Each of the three ids names its own set of five token keys. For example id "42" removes
		// OPEN_TOKEN_42, CLOSE_TOKEN_42, IDBLE_TOKEN_42, S_UUID_TOKEN_42 and C_UUID_TOKEN_42, plus
		// the key that held "42". A null or empty id skips its block.
		final String idBooking = storicoSharedPref
				.getString("STATO_APPLICAZIONE_ID_BOOKING",null);
		final String idBookingDetail = storicoSharedPref
				.getString("BOOKING_DETAIL_GET_CODE",null);
		final String idrentals = storicoSharedPref
				.getString("GET_RENTALS_GET_ID",null);
		if (!TextUtils.isEmpty(idBooking)) {
			edit.remove("OPEN_TOKEN_"
					+ idBooking);
			edit.remove("CLOSE_TOKEN_"
					+ idBooking);
			edit.remove("IDBLE_TOKEN_"
					+ idBooking);
			edit.remove("S_UUID_TOKEN_"
					+ idBooking);
			edit.remove("C_UUID_TOKEN_"
					+ idBooking);
			edit.remove("STATO_APPLICAZIONE_ID_BOOKING");
		}
		if (!TextUtils.isEmpty(idBookingDetail)) {
			edit.remove("OPEN_TOKEN_"
					+ idBookingDetail);
			edit.remove("CLOSE_TOKEN_"
					+ idBookingDetail);
			edit.remove("IDBLE_TOKEN_"
					+ idBookingDetail);
			edit.remove("S_UUID_TOKEN_"
					+ idBookingDetail);
			edit.remove("C_UUID_TOKEN_"
					+ idBookingDetail);
			edit.remove("BOOKING_DETAIL_GET_CODE");
		}
		if (!TextUtils.isEmpty(idrentals)) {
			edit.remove("OPEN_TOKEN_"
					+ idrentals);
			edit.remove("CLOSE_TOKEN_"
					+ idrentals);
			edit.remove("IDBLE_TOKEN_"
					+ idrentals);
			edit.remove("S_UUID_TOKEN_"
					+ idrentals);
			edit.remove("C_UUID_TOKEN_"
					+ idrentals);
			edit.remove("GET_RENTALS_GET_ID");
		}

		edit.apply();
	}

	public static void requestBookingToken(final Context context) {
		final PendingIntent pendingResult = new TokenResultReceiver()
				.getPendingIntent(context);
		final Long bookingId = RentalAppState.getInstance(context)
				.getBookingId();
		final GetBluetoothTokenTask task = new GetBluetoothTokenTask(
				bookingId, "BOOKING",
				pendingResult, context);
		// Returns at once; the token is saved only when the task later answers through the pending
		// intent.
		task.doExecute();

	}

}
