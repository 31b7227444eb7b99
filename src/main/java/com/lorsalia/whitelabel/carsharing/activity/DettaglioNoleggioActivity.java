/*
 * Shows rental details in two swipeable tabs, with an action button area below them. Tab content
 * depends on RentalAppState. The info tab is PrePickupFragment before pickup and VehicleFragment
 * otherwise. The map tab is RentalDetailsFragment during pickup and EmptyRentalDetailsFragment
 * otherwise. The button area holds DropoffFragment when a rental is active and pickup is not
 * pending, and PickupButtonFragment otherwise. All of these are built once in onCreate, and
 * onPause stops the poller.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.PlaceholderInterface;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.RentalAppState.RentalState;
import com.lorsalia.whitelabel.carsharing.ScheduledTimer;
import com.lorsalia.whitelabel.carsharing.fragments.BaseDetailFragment;
import com.lorsalia.whitelabel.carsharing.fragments.BikeFragmentBase;
import com.lorsalia.whitelabel.carsharing.fragments.DropoffFragment;
import com.lorsalia.whitelabel.carsharing.fragments.EmptyRentalDetailsFragment;
import com.lorsalia.whitelabel.carsharing.fragments.PickupButtonFragment;
import com.lorsalia.whitelabel.carsharing.fragments.PrePickupFragment;
import com.lorsalia.whitelabel.carsharing.fragments.RentalDetailsFragment;
import com.lorsalia.whitelabel.carsharing.fragments.VehicleFragment;
import com.lorsalia.whitelabel.carsharing.model.Veicolo;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

public class DettaglioNoleggioActivity extends BaseCarsharingActivity implements PlaceholderInterface {


	/**
	 * Read once in onCreate; later state changes are not reflected here.
	 */
	private RentalState bookingMode;
	private RentalAppState settings;
	// list of fragment to use

	private BaseDetailFragment infoTab;
	private BikeFragmentBase mapTab;

	private abstract class RentalReceiver extends SimpleDialogReceiver {
	}


	private BaseDetailFragment createInfoTab() {
		if (settings.isPrePickup()) {
			return new PrePickupFragment();
		} else {
			return new VehicleFragment();
		}
	}


	// creates the rental details tab according to the pickup state
	private BikeFragmentBase createMapTab() {
		if (settings.isPickup()) {
			return new RentalDetailsFragment();
		} else {
			return new EmptyRentalDetailsFragment();
		}
	}


	/**
	 * getItem hands back the activity's prebuilt tab fragments instead of creating new ones, so
	 * createInfoTab and createMapTab must have run before the pager first asks for a page.
	 */
	public class RentalPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		/**
		 * Position 0 has an icon and position 1 has none. titles mirrors this with an empty string
		 * at 0. Both arrays must stay the same length, since getCount() returns titles.length.
		 */
		private final Integer[] iconIds = new Integer[] {
				R.drawable.logo_screen_500l,
				null };
		/**
		 * Built when the adapter is constructed, using the enclosing activity's resources, so the
		 * adapter must be created after the activity is set up.
		 */
		private final String[] titles = new String[] {
				"",
				getResources().getString(
						R.string.dettaglio_noleggio_tab_noleggio_title)
		};


		public RentalPagerAdapter(final FragmentManager fragmentManager) {
			super(fragmentManager);
		}


		@Override
		public Fragment getItem(final int position) {
			switch (position) {
				case 0:
					return infoTab;
				case 1:
					return mapTab;
			}

			// Positions other than 0 and 1 give null; getCount returns 2, so the pager never asks
			// for them.
			return null;
		}


		@Override
		public int getCount() {
			return titles.length;
		}


		@Override
		public CharSequence getPageTitle(final int position) {
			return titles[position];
		}


		@Override
		public int getPageIconResId(final int position) {
			// The tab strip asks every position: one without an icon (position 1) gets no image (0).
			return iconIds[position] == null ? 0 : iconIds[position];
		}


		/**
		 * Gives the same answer as getPageIconResId returning non-zero: true only for position 0.
		 */
		public boolean hasIcon(final int position) {
			return iconIds[position] != null;
		}
	}

	private boolean initialized;

	private RentalPagerAdapter pagerAdapter;

	RentalReceiver receiver;

	private Veicolo vehicle;

	private DropoffFragment carCardFragment;

	private PickupButtonFragment pickUpFragment;

	private ScheduledTimer poller;


	/**
	 * Both branches use the same container, so exactly one button fragment is shown, identified by
	 * its tag. For example, with isPrePickup false and hasActiveRental true, DropoffFragment is
	 * shown under "dropOffButtonFragment"; every other combination shows the pickup button.
	 */
	private void updateDropOffButton() {

		if (!settings.isPrePickup() && settings.hasActiveRental()) {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction
					.replace(R.id.dropOffButtonFragment_ll,
							carCardFragment,
							"dropOffButtonFragment");
			fragmentTransaction.commit();
		} else {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction
					.replace(R.id.dropOffButtonFragment_ll,
							pickUpFragment,
							"pickUpButtonFragment");
			fragmentTransaction.commit();
		}
	}


	private void stopPolling() {
		DebugLog.debug("CarSharing", "stopPoll");
		// poller is created in onCreate, so this is only valid after onCreate has run.
		poller.stop();
	}


	@Override
	public void onActivityResult(final int requestCode,
								 final int resultCode,
								 final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_noleggio);

		final Bundle b = getIntent().getExtras();

		// When there are no extras, vehicle stays null and the info tab gets null arguments.
		if(b != null){
			if(b.containsKey("VEICOLO")){
				vehicle = (Veicolo) b.getSerializable("VEICOLO");
			} else {
				vehicle = null;
			}
		}

		poller = new ScheduledTimer();

		settings = RentalAppState.getInstance(getApplicationContext());


		this.bookingMode = settings.getRentalState();

		// tab contents
		infoTab = createInfoTab();
		// the info tab reads the car from the same extras
		infoTab.setArguments(b);
		mapTab = createMapTab();

		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new RentalPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// The listener is registered on the tab strip, which takes over page-change events from
		// the pager and passes them on.
		tabs.setOnPageChangeListener(new DettaglioNoleggioPageListener(this));
		if (b != null) {
			if (b.containsKey("SCHEDA")) {
				final int scheda = b.getInt("SCHEDA");
				// SCHEDA picks the opening tab, 0 for info and 1 for the map, and is set before
				// setViewPager so the strip starts on that tab.
				pager.setCurrentItem(scheda);
			}
		}
		// Give the PagerSlidingTabStrip the ViewPager
		tabs.setViewPager(pager);

		// Both button fragments must exist before updateDropOffButton, which places one of them.
		carCardFragment = DropoffFragment
				.newInstance("carCard");

		pickUpFragment = PickupButtonFragment.newInstance("carCard", RentalAppState.ServiceType.BOOKING_CAR);

		updateDropOffButton();

		initialized = true;

	}


	@Override
	public void onDestroy() {
		// The receiver is only unregistered when one was assigned.
		if (receiver != null) {
			receiver.unregister(this);
		}
		super.onDestroy();
	}


	@Override
	protected String getScreenName() {
		return "carCard";
	}


	@Override
	public void onPause() {
		super.onPause();
		// Polling stops whenever the screen leaves the foreground.
		stopPolling();
	}


	@Override
	public void onResume() {
		super.onResume();
	}


}
