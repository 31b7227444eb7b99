/*
 * Hosts NextActiveBookingFragment for the booking passed as the serializable "bookingDetails"
 * extra, inside a container layout; the Up arrow closes the screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.fragments.NextActiveBookingFragment;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;

/**
 * Detail of one open booking (extra "bookingDetails"), shown by NextActiveBookingFragment.
 */
public class NextActiveBookingActivity extends BaseCarsharingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conteiner_booking_details);

		// Read as is from the intent; if the extra is absent, the fragment receives null.
		BookingDetails bookingDetails = (BookingDetails) getIntent().getSerializableExtra("bookingDetails");

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Using replace rather than add leaves a single fragment in the container even when
		// onCreate runs again after recreation, and each time the fragment is built anew from the
		// intent extra.
		fragmentTransaction.replace(R.id.conteiner_booking_details,
				NextActiveBookingFragment.newInstance(bookingDetails));
		fragmentTransaction.commit();

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getScreenName() {
		return "dettaglio prenotazione";
	}
}
