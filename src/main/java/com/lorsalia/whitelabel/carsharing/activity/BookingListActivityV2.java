/*
 * Shows the user's bookings in a list and opens a detail screen for the entry the user chooses.
 * Each onResume calls loadBookings. When the network is available, it shows a loading dialog and
 * runs a BookingListTask, whose reply arrives in BookingReceiver through a pending intent. When
 * offline, it reads the list from ProxyRestDatabase directly. Both paths bind a BookingListAdapter
 * to the shared bookings list and make the activity its ChoiceListener, so OnChooses indexes the
 * same list the rows show. onPause unregisters a receiver that is still waiting for a reply.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.BookingListAdapter;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.listener.ChoiceListener;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.BookingListTask;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;

import java.util.List;

public class BookingListActivityV2 extends BaseCarsharingActivity implements ChoiceListener {


	/**
	 * Placed into the container in onCreate; onActivityResult asks it to refresh with a null
	 * booking.
	 */
	private com.lorsalia.whitelabel.carsharing.fragments.bookinglist.BookingListFragment detailsFragment;


	private BookingReceiver receiver;
	/**
	 * Backs both the adapter and OnChooses, so an adapter position is an index into this list; it
	 * is null if the reply carries no "data" extra.
	 */
	private List<BookingDetails> bookings;
	private LoadingDialog refresher;
	private ListView bookingListView;


	private class BookingReceiver extends SimpleDialogReceiver {


		public BookingReceiver() {

		}


		@Override
		public void handleResponse(Context context, Intent intent) {
			// The active booking is only filtered out of a non-empty reply; an empty or null list
			// goes straight to the adapter.
			bookings = extractBookings(intent);
			if (bookings != null && bookings.size() > 0) {
				removeCompletedBooking();
			}

			BookingListAdapter bookingAdapter = new BookingListAdapter(BookingListActivityV2.this, bookings, getString(R.string.text_btn_open2));
			// Falls back to a fresh lookup in case the view was not found when onCreate ran.
			if (bookingListView == null) {
				bookingListView = (ListView) findViewById(R.id.booking_listview);

			}
			bookingListView.setAdapter(bookingAdapter);

			bookingAdapter.setBookingListener(BookingListActivityV2.this);

			// Unregistering after one reply makes each receiver serve a single request; onPause
			// only unregisters one that is still registered.
			unregister(context);

		}


		@Override
		public void showErrorDialog(Context context, Intent intent) {
			// On error the list keeps whatever adapter it had before.
			unregister(context);
		}


		@Override
		public void notifySessionLost() {

			// refresher was created in loadBookings just before the task started, so it exists
			// whenever a reply can arrive.
			refresher.dismiss();

		}


		private List<BookingDetails> extractBookings(Intent intent) {
			return (List<BookingDetails>) intent.getSerializableExtra("data");
		}

	}


	private void loadBookings() {
		if (RentalAppState.isNetworkAvailable(this)) {
			// A new receiver and dialog are created on every online load, because each resume
			// starts a fresh request.
			receiver = new BookingReceiver();
			refresher = new LoadingDialog(this);
			refresher.showLoading();
			BookingListTask bookingTask = new BookingListTask(receiver.getPendingIntent(this), this);
			bookingTask.doExecute();
		} else {
			bookings = ProxyRestDatabase.fillBookingListOffline(this);
			BookingListAdapter bookingAdapter = new BookingListAdapter(BookingListActivityV2.this, bookings, getString(R.string.text_btn_open2));
			if (bookingListView == null) {
				bookingListView = (ListView) findViewById(R.id.booking_listview);
			}
			bookingListView.setAdapter(bookingAdapter);
			bookingAdapter.setBookingListener(this);
		}

	}


	private void removeCompletedBooking() {
		// se il noleggio è ancora in corso va tolta la prenotazione
		if (carsharingSession.getRentalState() != null && carsharingSession.getRentalState().equals(RentalAppState.RentalState.PICKUP)) {
			// The break is required: removing from the list inside a for-each and then continuing
			// would throw ConcurrentModificationException, so at most one matching booking is
			// dropped.
			long codPrenotazione = carsharingSession.getBookingId();
			for (BookingDetails  b : bookings) {
				if (b.getCodeBoooking().equals(codPrenotazione)) {
					bookings.remove(b);
					break;
				}

			}

		}
	}


	@Override
	public void OnChooses(View item) {
		// item is a view inside a row; its parent is the row, which getPositionForView maps back
		// to the adapter position used to index bookings.
		View tabListView = (View) item.getParent();//gets the item of the list view
		int position = bookingListView.getPositionForView(tabListView);
		BookingDetails bd = bookings.get(position);
		Intent i = new Intent(this, NextActiveBookingActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("bookingDetails", bd);
		i.putExtras(b);
		startActivity(i);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_conteiner_booking_details);


		detailsFragment = com.lorsalia.whitelabel.carsharing.fragments.bookinglist.BookingListFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.conteiner_booking_details,
				detailsFragment);
		fragmentTransaction.commit();

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		String title = RentalAppState.getInstance(this).getContextApp().getAppName();
		// The action bar title is only replaced when the app name is non-empty; otherwise the
		// default title stays.
		if (title != null && title.length() > 0) {
			if (getActionBar() != null) {
				getActionBar().setTitle(title);
			}
		}

		bookingListView = (ListView) findViewById(R.id.booking_listview);

		AnalyticsUtil.getInstance().trackEvent("B2", "");
	}


	@Override
	protected void onResume() {
		super.onResume();
		loadBookings();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating anything, so the menu holds no items; the up arrow is
		// handled in onOptionsItemSelected.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause() {
		if (receiver != null && receiver.isRegistered())
			receiver.unregister(this);
		super.onPause();
	}


	@Override
	protected String getScreenName() {
		return "BookingList";
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the started screen makes the fragment reload its details, whatever the
		// request or result code.
		detailsFragment.onBookingDetails(null, "");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
