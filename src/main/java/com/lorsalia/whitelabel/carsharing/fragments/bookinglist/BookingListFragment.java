/*
 * Shows the user's bookings and reloads them each time the fragment resumes. When a network is
 * available, it clears the list, shows a loader and starts a BookingListTask whose result comes
 * back to an inner receiver through a pending intent. Offline, it reads a stored list from
 * ProxyRestDatabase. Both paths drop the booking matching the stored booking id when a car-booking
 * rental id is set. They then show either an empty placeholder or a BookingListAdapter whose row
 * taps come back to OnChooses, which opens the booking in NextActiveBookingActivity.
 */
package com.lorsalia.whitelabel.carsharing.fragments.bookinglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.BookingListAdapter;
import com.lorsalia.whitelabel.carsharing.LoadingDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.activity.NextActiveBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.listener.BookingDetailsCallback;
import com.lorsalia.whitelabel.carsharing.activity.listener.ChoiceListener;
import com.lorsalia.whitelabel.carsharing.fragments.PickUpButtonFragment2;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.service.SimpleDialogReceiver;
import com.lorsalia.whitelabel.carsharing.task.BookingListTask;
import com.lorsalia.whitelabel.carsharing.task.ProxyRestDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The ChoiceListener role receives row taps from the adapter. The BookingDetailsCallback role is
 * what onResume calls to trigger a reload.
 */
public class BookingListFragment extends Fragment implements ChoiceListener, BookingDetailsCallback {

    private ListView bookingListView;
    private Button createBookingButton;
    private Button calendarButton;
    private LoadingDialog bookingLoader;
    /**
     * Replaced on every load and read by OnChooses, so row positions index whatever list was
     * loaded last.
     */
    private List<BookingDetails> bookings;

    /**
     * Only set after a load that produced a non-empty list; the online path calls
     * notifyDataSetChanged on it only in that case.
     */
    private BookingListAdapter adapter;

    /**
     * A new receiver is created on each online reload; onPause unregisters only the latest one.
     */
    private BookingReloadReceiver reloadReceiver;

    public static BookingListFragment newInstance() {
        BookingListFragment fragment = new BookingListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsUtil.getInstance().trackEvent("P2", "start");
        // This must exist before onResume runs, because the online branch of onBookingDetails
        // calls showLoading without a null check.
        bookingLoader = new LoadingDialog(getActivity());
        attachButtonFragment(PickUpButtonFragment2.create("FROM_LISTA"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_list_booking, container, false);
        // These views are needed later by attachButtonFragment and by both load paths; until this
        // runs they stay null.
        this.bookingListView = (ListView) view.findViewById(R.id.booking_listview);
        this.createBookingButton = (Button) view.findViewById(R.id.btn_create_booking);
        this.calendarButton = (Button) view.findViewById(R.id.btn_calendario);

        return view;
    }

    /**
     * Puts the given fragment into the create_booking_from_list_ll container under the tag
     * buttonFragment, flagged with fromList=true, and then wires the two buttons.
     */
    private void attachButtonFragment(Fragment activeFragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromList", Boolean.TRUE);
        activeFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.create_booking_from_list_ll, activeFragment, "buttonFragment");
        // Allows the commit even after the activity's state has been saved; such a transaction is
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();

        // The buttons are assigned in onCreateView(...); if that has not run yet, they are null and get no
        // listener.
        if (createBookingButton != null) {
            createBookingButton.setOnClickListener(new CreateBookingClickListener(this));
        }

        if (calendarButton != null) {
            // The calendar button gets a listener that does nothing, so tapping it has no effect.
            calendarButton.setOnClickListener(new NoOpClickListener(this));
        }
    }

    /**
     * Both arguments are ignored; network availability alone picks the online reload or the
     * offline list.
     */
    @Override
    public void onBookingDetails(BookingDetails bookingDetails, java.lang.String sEventReservation) {

        if (RentalAppState.isNetworkAvailable(getContext())) {
            reloadReceiver = new BookingReloadReceiver();
            // Empties the visible list before reloading, so old rows do not stay on screen while
            // the task runs.
            if (bookings != null && !bookings.isEmpty()) {
                bookings.clear();
                adapter.notifyDataSetChanged();
            }
            bookingLoader.showLoading();
            // The task reports back through the receiver's pending intent, which leads to
            // handleResponse or showErrorDialog.
            new BookingListTask(reloadReceiver.getPendingIntent(getActivity()), getActivity()).doExecute();
        } else {
            bookings = ProxyRestDatabase.fillBookingListOffline(getContext());
            // When a list arrived and the empty placeholder is showing, the placeholder is hidden
            // and the list view shown again.
            if (bookings != null && getView() != null && getView().findViewById(R.id.fatture_empty_text) != null && getView().findViewById(R.id.fatture_empty_text).getVisibility() == View.VISIBLE) {
                getView().findViewById(R.id.fatture_empty_text).setVisibility(View.GONE);
                getView().findViewById(R.id.fatture_empty_image).setVisibility(View.GONE);
                bookingListView.setVisibility(View.VISIBLE);
            }

            try {
                if (bookings != null && !bookings.isEmpty()) {
                    RentalAppState rentalAppState = RentalAppState.getInstance(getActivity());
                    if (rentalAppState.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString()) != null && rentalAppState.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString()) != -1) { //se l'utente ha una prenotazione attiva non deve essere presente nella lista delle attive
                        int i = 0;
                        // Iterates a copy, because removing from bookings while a for-each walks
                        // it would throw ConcurrentModificationException.
                        for (BookingDetails booking : new ArrayList<>(bookings)) {
                            // If getBookingId() returns null, unboxing it throws. The catch below
                            // then keeps the list with whatever was removed before the failure.
                            if (booking.getCodeBoooking().longValue() == RentalAppState.getInstance(getActivity()).getBookingId().longValue()) {
                                bookings.remove(booking);
                            }
                            i++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty list, for example a single booking whose code equals the stored booking id,
            // shows the placeholder and hides the list.
            if (bookings != null && bookings.isEmpty()) {
                bookingListView.setVisibility(View.GONE);
                getView().findViewById(R.id.fatture_empty_text).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.fatture_empty_image).setVisibility(View.VISIBLE);
            } else {
                java.lang.String openLabel = getString(R.string.text_btn_open2);
                adapter = new BookingListAdapter(getActivity(), bookings, openLabel);
                bookingListView.setAdapter(adapter);
                // Registering this fragment is what routes row taps to OnChooses.
                adapter.setBookingListener(this);
            }


        }
    }

    @Override
    public void OnChooses(View view) {
        // The tapped view sits inside a row; the row's list position indexes bookings, which
        // relies on bookings matching the rows shown.
        int position = bookingListView.getPositionForView((View) view.getParent());
        BookingDetails bookingDetails = bookings.get(position);
        Intent intent = new Intent(getActivity(), NextActiveBookingActivity.class);
        Bundle bundle = new Bundle();
        // The booking goes to NextActiveBookingActivity serialized under the key bookingDetails.
        bundle.putSerializable("bookingDetails", bookingDetails);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Only the latest receiver is checked. isRegistered skips one that handleResponse or
        // showErrorDialog has already unregistered.
        if (reloadReceiver != null && reloadReceiver.isRegistered()) {
            reloadReceiver.unregister(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Closes any loader left from an earlier load before the reload below may show it again.
        if (bookingLoader != null) {
            bookingLoader.dismiss();
        }

        // Every call to onResume reloads the list; onBookingDetails ignores both of its arguments.
        onBookingDetails(null, "");


        super.onResume();
    }

    /**
     * Acts only in the PICKUP rental state, where it removes the first booking whose code equals
     * the stored booking id. Returning right after the removal keeps the for-each from advancing
     * over the changed list, which would throw.
     */
    private void removeCurrentBooking() {
        if (RentalAppState.getInstance(getContext()).getRentalState() == null || !RentalAppState.getInstance(getContext()).getRentalState().equals(RentalAppState.RentalState.PICKUP)) {
            return;
        }
        long bookingId = RentalAppState.getInstance(getContext()).getBookingId();
        for (BookingDetails details : bookings) {
            if (details.getCodeBoooking().equals(bookingId)) {
                bookings.remove(details);
                return;
            }
        }
    }

    /**
     * Takes the BookingListTask result and runs the same filter-and-show steps as the offline
     * path, plus removeCurrentBooking.
     */
    private class BookingReloadReceiver extends SimpleDialogReceiver {

        public BookingReloadReceiver() {
        }

        @Override
        public void handleResponse(Context context, Intent intent) {
            // The result replaces bookings with the list carried in the intent's data extra.
            bookings = parseBookings(intent);

            if(bookings != null && bookings.size() > 0) {
                removeCurrentBooking();
            }

            if (bookings != null && getView() != null && getView().findViewById(R.id.fatture_empty_text) != null && getView().findViewById(R.id.fatture_empty_text).getVisibility() == View.VISIBLE) {
                getView().findViewById(R.id.fatture_empty_text).setVisibility(View.GONE);
                getView().findViewById(R.id.fatture_empty_image).setVisibility(View.GONE);
                bookingListView.setVisibility(View.VISIBLE);
            }

            // The loop below iterates this snapshot so it can remove from bookings without a
            // ConcurrentModificationException.
            List<BookingDetails> currentList = bookings == null ? null : new ArrayList<>(bookings);

            try {
                if (bookings != null && !bookings.isEmpty()) {
                    RentalAppState rentalAppState = RentalAppState.getInstance(getActivity());
                    if (rentalAppState.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString()) != null && rentalAppState.getRentalIdForService(RentalAppState.ServiceType.BOOKING_CAR.toString()) != -1) { //se l'utente ha una prenotazione attiva non deve essere presente nella lista delle attive
                        int i = 0;
                        for (BookingDetails booking : currentList) {
                            if (booking.getCodeBoooking().longValue() == RentalAppState.getInstance(getActivity()).getBookingId().longValue()) {
                                bookings.remove(booking);
                            }
                            i++;
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure during filtering, the list is read again from the intent's data
                // extra.
                bookings = parseBookings(intent);
            }

            if (bookings != null && bookings.isEmpty()) {
                bookingListView.setVisibility(View.GONE);
                getView().findViewById(R.id.fatture_empty_text).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.fatture_empty_image).setVisibility(View.VISIBLE);
                // An empty result returns before unregister, which leaves the cleanup to onPause.
                return;
            } else {
                java.lang.String sEventReservation = BookingListFragment.this.getString(R.string.text_btn_open2);
                adapter = new BookingListAdapter(getActivity(), bookings, sEventReservation);
                bookingListView.setAdapter(adapter);
                adapter.setBookingListener(BookingListFragment.this);

            }
            // Unregistered only after a non-empty result has been shown.
            unregister(context);
        }

        @Override
        public void showErrorDialog(Context context, Intent intent) {
            // Only unregisters; the list stays as onBookingDetails left it, which is cleared if it
            // held rows before.
            unregister(context);
        }

        @Override
        public void notifySessionLost() {
            // Dismisses the loader but does not unregister, leaving that to onPause.
            bookingLoader.dismiss();
        }

        /**
         * Returns null when there is no data extra. The cast checks only that the value is a List,
         * not what type its elements are.
         */
        private List<BookingDetails> parseBookings(Intent intent) {
            return (List<BookingDetails>) intent.getSerializableExtra("data");
        }
    }
}
