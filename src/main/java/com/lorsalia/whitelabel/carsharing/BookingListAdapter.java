/*
 * Feeds the open bookings list from the caller's list of BookingDetails and forwards every button
 * tap to the ChoiceListener set with setBookingListener. getView reuses a recycled row when there
 * is one, refills all its views from the booking at that position, and registers the adapter
 * itself as the button's click listener. onClick passes on the tapped button view, not a position,
 * so the receiver has to work out the row from the view. Taps made before a listener is set are
 * dropped.
 */
package com.lorsalia.whitelabel.carsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.listener.ChoiceListener;
import com.lorsalia.whitelabel.carsharing.model.BookingDetails;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;

import java.util.List;

/**
 * Rows of the open bookings list: pickup parking lot, period, vehicle (or requested vehicle type)
 * and a button with the given label. The button is a direct child of the row, so the listener can
 * find the row position from the button's parent. One adapter instance is the click listener for
 * every row's button.
 */
public class BookingListAdapter extends ArrayAdapter<BookingDetails> implements View.OnClickListener {
    /**
     * The same list goes to ArrayAdapter; getCount and getView read this field directly.
     */
    private List<BookingDetails> bookings;
    /**
     * Stays null until setBookingListener is called, and onClick does nothing while it is null.
     */
    private ChoiceListener bookingListener;
    /**
     * One label for all rows; getView writes it on every call, so recycled rows always show it.
     */
    private String buttonLabel;

    public BookingListAdapter(Context context, List<BookingDetails> bookings, String buttonLabel) {
        // Resource id 0 is enough because getView inflates its own layout and never calls
        // super.getView.
        super(context, 0, bookings);
        this.bookings = bookings;
        this.buttonLabel = buttonLabel;
    }

    public void setBookingListener(ChoiceListener bookingListener) {
        this.bookingListener = bookingListener;
    }

    @Override
    public int getCount() {
        return bookings.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the texts and visibility of its old booking, so every view below is
        // set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.alternative_booking_list_item, parent, false);
        }
        TextView txtDeposit = (TextView) convertView.findViewById(R.id.txt_deposit_al);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time_al);
        TextView txtVehicleType = (TextView) convertView.findViewById(R.id.txt_vehicle_type_al);
        TextView lblVehicleType = (TextView) convertView.findViewById(R.id.lbl_vehicle_type_al);
        Button btnOpen = (Button) convertView.findViewById(R.id.btn_open_car_al);

        BookingDetails booking = bookings.get(position);
        // An empty string, not a skipped call, so a reused row loses the previous booking's lot
        // name.
        txtDeposit.setText(booking.getDeposit() != null ? booking.getDeposit().getName() : "");
        txtTime.setText(DateUtils.formatTimeRange(booking.getDataStart(), booking.getDataEnd()));

        // The plate wins over the requested type: a booking with a vehicle shows its plate, one
        // with only a requested type shows that type's label, and one with neither gets null.
        String vehicle = null;
        if (booking.getVehicle() != null) {
            vehicle = booking.getVehicle().getPlate();
        } else if (booking.getTipologiaVeicoloRichiesto() != null) {
            vehicle = booking.getTipologiaVeicoloRichiesto().getLabel();
        }
        // INVISIBLE keeps the space of the hidden views, so rows with and without a vehicle are
        // the same height; both visibilities are set every time so a reused row is reset.
        int vehicleVisibility = vehicle == null ? View.INVISIBLE : View.VISIBLE;
        txtVehicleType.setVisibility(vehicleVisibility);
        lblVehicleType.setVisibility(vehicleVisibility);
        txtVehicleType.setText(vehicle);

        btnOpen.setText(buttonLabel);
        // The same adapter instance is set again on every bind, so recycling a row never leaves an
        // old listener attached.
        btnOpen.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (bookingListener != null) {
            // Hands over the clicked button itself; the position parameter of getView is not
            // attached to it.
            bookingListener.OnChooses(view);
        }
    }
}
