/*
 * Shows a date picker dialog opened at year, month and day, and hands the chosen date to a
 * DateSelectionListener as a Date. The three fields survive recreation through the saved-state
 * Bundle, which onCreateDialog reads back before it builds the dialog.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public int year;
    public int month;
    public int day;
    private Activity activity;
    private DateSelectionListener dateListener;

    public interface DateSelectionListener {
        void onDateSelected(Date date);
    }

    public DatePickerFragment() {
    }

    public DatePickerFragment(int year, int month, int day, Activity activity, DateSelectionListener dateListener) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.activity = activity;
        this.dateListener = dateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values win over the constructor's values, and a missing key keeps the current
        // field.
        if (savedInstanceState != null) {
            this.year = savedInstanceState.getInt("year", this.year);
            this.month = savedInstanceState.getInt("month", this.month);
            this.day = savedInstanceState.getInt("day", this.day);
        }
        // After a recreation through the empty constructor, activity is null, so the fragment's
        // own activity is used instead.
        Activity context = this.activity != null ? this.activity : getActivity();
        return new DatePickerDialog(context, 3, this, this.year, this.month, this.day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", this.year);
        outState.putInt("month", this.month);
        outState.putInt("day", this.day);
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        DebugLog.debug("CarSharing", selectedYear + " " + selectedMonth + " " + selectedDay);
        Calendar cal = Calendar.getInstance();
        // Only the date is set here: hour, minute and second keep the current time of day from
        // getInstance.
        cal.set(selectedYear, selectedMonth, selectedDay);
        // With no listener, as after a recreation, the choice is only logged.
        if (this.dateListener != null) {
            this.dateListener.onDateSelected(cal.getTime());
        }
    }
}
