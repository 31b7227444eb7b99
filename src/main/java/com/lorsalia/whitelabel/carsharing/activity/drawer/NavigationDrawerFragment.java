/*
 * Drives the navigation drawer: it owns the row list, tracks the checked row and picks the first
 * screen for the active service view. The host must call setUp once its layout exists; setUp
 * stores rows and flags, fills the list, routes to a start screen, then wires a DrawerToggle and a
 * posted toggle sync to the DrawerLayout. Taps go through DrawerItemClickListener into selectItem,
 * which checks the row, closes the drawer and tells the host. For an on-demand car with a stored
 * rental id, routing waits for a RentalTask reply that RentalReceiver turns into session state and
 * a screen.
 */
package com.lorsalia.whitelabel.carsharing.activity.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.model.RentalDetail;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.RentalTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Assigned in routeToStartScreen, which setUp runs before the toggle is registered, so it is
     * set by the time DrawerToggle reads it.
     */
    RentalAppState session;
    private ListView drawerList;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * The fragment's own view in the host layout, found by id in setUp; it names the drawer to
     * open, close or test.
     */
    private View fragmentContainerView;

    /**
     * Stays -1 until selectItem runs or a saved position is restored. It is passed straight to setItemChecked whenever the list is
     * rebuilt.
     */
    private int selectedPosition = -1;

    private NavigationDrawerAdapter adapter;

    /**
     * Full row list from setUp; setItems never replaces it, so setupDrawerList can bring back the
     * booking row that hideBookingItem filtered out.
     */
    private List<DrawerItem> items;

    /**
     * Callbacks unregister through this field, so it must hold the instance whose pending intent
     * the task received.
     */
    private RentalReceiver rentalReceiver;

    /**
     * Set only in setUp before routing; when true the start screen is 999 whatever the service
     * type.
     */
    private boolean offline;

    /**
     * Lets a booking car view with no active or picked up rental go to booking screen 2 even
     * without a plate.
     */
    private boolean bookingDisabled;

    public boolean isDrawerOpen() {
        // False until setUp supplies a layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void routeToStartScreen() {
        session = RentalAppState.getInstance(getActivity());
        if (offline) {
            callbacks.showScreen(999); //offline
        } else {
            // valueOf needs the stored view to match a ServiceType constant name exactly,
            // otherwise it throws; a null view throws too.
            RentalAppState.ServiceType serviceType = RentalAppState.ServiceType.valueOf(session.getActiveAppView());
            switch (serviceType) {
                case ONDEMAND_CAR:
                    // Stored before its pending intent is made so its own callbacks can unregister
                    // it.
                    rentalReceiver = new RentalReceiver();
                    Long rentalId = session.getRentalIdForService(RentalAppState.ServiceType.ONDEMAND_CAR.toString());
                    // Zero counts as an id; null or a negative value skips the lookup and shows
                    // screen 3 at once, otherwise the task's result arrives in RentalReceiver.
                    if (rentalId != null && rentalId > -1L) {
                        PendingIntent pendingIntent = rentalReceiver.getPendingIntent(getActivity());
                        RentalTask rentalTask = new RentalTask(pendingIntent, getActivity(), rentalId);
                        rentalTask.execute(pendingIntent);
                    } else {
                        callbacks.showScreen(3);
                    }
                    break;
                case BOOKING_CAR:
                    // Checked in order: an active or picked up rental gives booking screen 0 when
                    // online, else screen 3; then a plate or disabled booking gives booking screen
                    // 2; then isLibero gives screen 3. If none holds, no screen call is made here.
                    if (session.isInCorso() || session.isPickup()) {
                        if (RentalAppState.isNetworkAvailable(getContext())) {
                            callbacks.showBookingScreen(0);
                        } else {
                            callbacks.showScreen(3);
                        }
                    } else if (session.hasPlate() || bookingDisabled) {
                        callbacks.showBookingScreen(2);
                    } else if (session.isLibero()) {
                        callbacks.showScreen(3);
                    }
                    break;
                case ONDEMAND_BIKE:
                    callbacks.showScreen(0);
                    break;
            }
        }
    }

    public void hideBookingItem() {
        List<DrawerItem> temp = new ArrayList<DrawerItem>();
        for (DrawerItem item : items) {
            // Stored titles are upper-cased, so matching ignores case; every row with that title
            // is dropped.
            if (!item.getTitle().equalsIgnoreCase(getResources().getString(R.string.bookinglist))) {
                temp.add(item);
            }
        }
        // Only the adapter gets the filtered list; items keeps the full one.
        setItems(temp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is assigned only in setUp, so setUp must have run before a configuration
        // change arrives.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ImageView fcaIcon = (ImageView) v.findViewById(R.id.fca_icon);
        drawerList = (ListView) v.findViewById(R.id.drawer_list);

        // The listener wraps this fragment, so row taps reach selectItem.
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);// this option adds action bar actions
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the checked row after recreation, -1 if none was saved.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, -1);
        }
    }

    /**
     * DrawerToggle calls this on drawer state changes in the booking car view, which restores the
     * full list and re-checks the saved row.
     */
    final void setupDrawerList() {
        adapter = new NavigationDrawerAdapter(getActivity(), items);
        drawerList.setAdapter(adapter);
        drawerList.setItemChecked(selectedPosition, true);
    }

    /**
     * Used from onCreateOptionsMenu only while the drawer is open; does nothing without an action
     * bar.
     */
    private void configureActionBar() {
        ActionBar actionBar = getActionBar2();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    private ActionBar getActionBar2() {
        ActionBar actionBar = null;
        // Null when detached, so callers must handle a null bar.
        if (getActivity() != null) {
            actionBar = getActivity().getActionBar();
        }
        return actionBar;
    }

    public void selectItem(int position) {
        // Each step checks its target for null, so this can run before setUp or after onDetach;
        // the position is recorded either way for saving.
        selectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            // The position counts rows in the adapter's current list, so when the booking row is
            // hidden, later rows report one less than in the full list.
            callbacks.onItemSelected(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after recreation.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon that opens or closes the drawer; any other item falls
        // through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clearer message when the host does not implement the
            // callbacks.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        // The host reads the drawer list from the session before setUp, so it is filled here
        // (the fragment is attached while the host's layout is inflated).
        RentalAppState appState = RentalAppState.getInstance(activity);
        // Built only when the session holds no list, so a list already stored is kept across
        // reattachments.
        if (appState.getDrawerItems() == null) {
            appState.setDrawerItems(buildDrawerItems(activity));
        }
    }

    /**
     * The default drawer list. Titles are upper case, as the hosts compare them; the booking list
     * row is at index 3, where hideBookingItem drops it for views other than BOOKING_CAR.
     */
    private static ArrayList<DrawerItem> buildDrawerItems(Context context) {
        // Eight rows; with nothing hidden, onItemSelected positions index this order.
        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        drawerItems.add(new NavigationItem(context.getString(R.string.mydrive).toUpperCase(), R.drawable.car_on));
        drawerItems.add(new NavigationItem(context.getString(R.string.my_ricarica).toUpperCase(), R.drawable.colonnina));
        drawerItems.add(new NavigationItem(context.getString(R.string.lista_ricariche).toUpperCase(), R.drawable.colonnina_green));
        drawerItems.add(new NavigationItem(context.getString(R.string.bookinglist).toUpperCase(), R.drawable.prenotata));
        drawerItems.add(new NavigationItem(context.getString(R.string.archive).toUpperCase(), R.drawable.noleggio_attivo));
        drawerItems.add(new NavigationItem(context.getString(R.string.roadassistance).toUpperCase(), R.drawable.ic_screen_marker_map));
        drawerItems.add(new NavigationItem(context.getString(R.string.tariffe).toUpperCase(), R.drawable.stato_carburante));
        drawerItems.add(new NavigationItem(context.getString(R.string.community_title).toUpperCase(), R.drawable.ic_logo_app));
        return drawerItems;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks in selectItem stop calls into a detached host.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Opening the drawer replaces the title with standard navigation mode until the next menu
        // refresh.
        if (drawerLayout != null && isDrawerOpen()) {
            configureActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId the android:id of this fragment in its activity's layout.
     * @param drawerLayout the DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, List<DrawerItem> items, boolean offline, boolean bookingDisabled) {
        // Stored first because setupDrawerList and routeToStartScreen read them.
        this.items = items;
        this.offline = offline;
        this.bookingDisabled = bookingDisabled;
        if (getActivity() != null) {
            // Looked up in the activity's view tree, so the host's layout must already be set.
            fragmentContainerView = getActivity().findViewById(fragmentId);
        }
        this.drawerLayout = drawerLayout;
        // setup the drawer list
        setupDrawerList();

        // Runs before the toggle exists and assigns session, which DrawerToggle reads later.
        routeToStartScreen();

        ActionBar actionBar = getActionBar2();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new DrawerToggle(
                this,
                getActivity(),                  /* host Activity */
                this.drawerLayout,         /* DrawerLayout object */
                R.drawable.expodrive_ic_navigation_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        );

        // Posted so syncState runs after the layout pass, when the drawer's open state is settled.
        this.drawerLayout.post(new DrawerSyncRunnable(this));// sync the toggle with the drawer state

        // From here the toggle gets drawer events and drives the row rebuilds and menu refreshes.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Host contract: the two screen methods take indexes chosen by routing, onItemSelected a list
     * position, onPickupStarted a pickup reply.
     */
    public static interface NavigationDrawerCallbacks {
        public abstract void showScreen(int index);

        public abstract void showBookingScreen(int index);

        public abstract void onItemSelected(int index);

        public abstract void onPickupStarted();
    }

    private void setItems(List<DrawerItem> items) {
        // Like setupDrawerList but with a given list, leaving the items field untouched.
        adapter = new NavigationDrawerAdapter(getActivity(), items);
        drawerList.setAdapter(adapter);
        drawerList.setItemChecked(selectedPosition, true);
    }

    /**
     * Handles the RentalTask reply for an on-demand car, unregistering itself before updating the
     * session and choosing a screen.
     */
    private class RentalReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            try {
                // Any exception in this block is logged, and no screen call follows it.
                RentalDetail rentalDetail = (RentalDetail) intent.getSerializableExtra("data");
                rentalReceiver.unregister(getActivity());
                RentalAppState session = RentalAppState.getInstance(getActivity());
                Long rentalId = rentalDetail.getRentalId();
                String rentalState = rentalDetail.getState();
                String rentalPlate = rentalDetail.getPlate();
                // States compare ignoring case: PRE_PICKUP stores the plate and shows screen 3;
                // PICKUP stores the plate as rental reference and notifies the host; any other
                // state clears plate, reference and detail and shows screen 3.
                if (rentalState.equalsIgnoreCase(RentalAppState.RentalState.PRE_PICKUP.toString())) {
                    session.setRentalState(RentalAppState.RentalState.PRE_PICKUP);
                    session.setPlate(rentalPlate);
                    callbacks.showScreen(3);
                } else if (rentalState.equalsIgnoreCase(RentalAppState.RentalState.PICKUP.toString())) {
                    session.setRentalState(RentalAppState.RentalState.PICKUP);
                    session.setRentalReference(rentalPlate);
                    callbacks.onPickupStarted();
                } else {
                    session.setRentalState(RentalAppState.RentalState.LIBERO);
                    session.setPlate(null);
                    session.setRentalReference(null);
                    session.setRentalDetail((RentalDetail) null);
                    callbacks.showScreen(3);
                }
            } catch (Exception e) {
                DebugLog.error("Error drawer", e.getMessage());
            }

        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // On error the receiver is removed and screen 3 is shown, as when there is no rental.
            rentalReceiver.unregister(getActivity());
            callbacks.showScreen(3);
        }
    }
}
