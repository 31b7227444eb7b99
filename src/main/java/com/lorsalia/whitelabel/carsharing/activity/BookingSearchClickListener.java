/*
 * On click, takes the first solution of a search result and runs a CreateBookingTask for the
 * activity's current bookingId. An ErrorReceiver's pending intent carries the outcome back, and
 * the loading dialog is then dismissed.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.whitelabel.carsharing.model.SearchBooking;
import com.lorsalia.whitelabel.carsharing.model.Solution;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.CreateBookingTask;

import java.util.List;

class BookingSearchClickListener implements View.OnClickListener {
    final CreateBookingActivity.SearchResultReceiver bookingActivity;
    final SearchBooking booking;

    BookingSearchClickListener(CreateBookingActivity.SearchResultReceiver sr, SearchBooking booking) {
        this.bookingActivity = sr;
        this.booking = booking;
    }

    @Override
    public void onClick(View v) {
        // ErrorReceiver is an inner class of the activity, so it is built through that activity
        // instance.
        AuthorityResponseReceiver receiver = bookingActivity.activity.new ErrorReceiver();
        List<Solution> spList = booking.getListaSoluzioni();

        // Only the first solution is booked; on an empty list get(0) throws
        // IndexOutOfBoundsException.
        Solution sp = spList.get(0);
        new CreateBookingTask(receiver.getPendingIntent(bookingActivity.activity), bookingActivity.activity, sp, bookingActivity.activity.bookingId).doExecute();
        bookingActivity.activity.loadingDialog.dismiss();
    }
}
