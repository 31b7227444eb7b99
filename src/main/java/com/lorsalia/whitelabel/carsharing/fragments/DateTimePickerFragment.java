/*
 * A dialog for choosing day, month, hour and a quarter-hour minute, with the year spinner hidden.
 * The choice is returned as "dd/MM HH:mm" text. onCreate reads "resourceId_param", where 0 or 1
 * chooses which stored argument time seeds the pickers. onCreateView inflates the layout, then
 * runs configureDatePicker and setupTimePicker in that order, because the second needs both
 * pickers. onResume sizes the window. On OK, formatDateTime's text goes to the
 * OnDateTimeSelectedListener, which is resolved in onAttach or lazily by attachCallback, and then
 * DateTimeDialogListener.onConfirm runs. Cancel calls onCancel.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import org.joda.time.DateTime;
import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.B2BModifyBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity_B2B;
import com.lorsalia.whitelabel.carsharing.fragments.booking.ParkingLotBookingFragment;
import com.lorsalia.whitelabel.carsharing.util.DateUtils;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateTimePickerFragment extends DialogFragment
										implements
                                        DatePicker.OnDateChangedListener,
                                        TimePicker.OnTimeChangedListener,
                                        View.OnClickListener	{

	private DatePicker datePicker;
    private TimePicker timePicker1;

    private View v;
    /**
     * Read from arguments in onCreate; 0 and 1 select how dt is seeded and the value is passed
     * back unchanged to the callback.
     */
    private int resourceId;
    private String savedTime;
    private String paramDate;
    private Button btnOk, btnAnnulla;
    /**
     * Starts as the moment the fragment was built and is replaced when a stored time is parsed;
     * the pickers open on it.
     */
    private DateTime dt = new DateTime();
    /**
     * Index into the four-entry minute spinner, 0 to 3 for 00, 15, 30 and 45.
     */
    private int indexMin;
	/**
	 * Argument key holding a previously chosen "dd/MM HH:mm" time.
	 */
	public static String timeInsertKey ="time_insert";
    private int selectedDay;

    /**
     * Constructor-supplied listener notified after the result is sent on OK, or on cancel.
     */
    private DateTimeDialogListener listener;

	/**
	 * Set in onAttach when the host casts, otherwise left null until attachCallback runs on OK.
	 */
	private OnDateTimeSelectedListener callback;

    public DateTimePickerFragment(DateTimeDialogListener fragment) {
        listener = fragment;
    }

    public interface DateTimeDialogListener {
        void onConfirm();
        void onCancel();
    }

    //interno all'activity che lo utilizza
    public interface OnDateTimeSelectedListener {
		/**
		 * resource is the resourceId argument; dateTime is the "dd/MM HH:mm" text from
		 * formatDateTime.
		 */
		public void onDateTimeSelected(int resource, String dateTime);
	}

    @Override
    public void onResume() {
        super.onResume();

        // Fixed pixel sizes from dimens are applied in onResume, when the dialog's window is in
        // place.
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.picker_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.picker_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal is requested before the content view exists, as Window.requestFeature
        // requires.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

		v = inflater.inflate(R.layout.fragment_datetime_dialog, container, false);
		// configureDatePicker looks its picker up in v, so the layout must be inflated first.
		datePicker = configureDatePicker();
	    timePicker1 = (TimePicker)v.findViewById(R.id.timePicker1);
	    btnOk = (Button) v.findViewById(R.id.btnOk);
	    btnAnnulla = (Button) v.findViewById(R.id.btnAnnulla);

	    btnOk.setOnClickListener(this);
	    btnAnnulla.setOnClickListener(this);

	    // setupTimePicker returns the same picker after configuring it and also calls
	    // datePicker.init, so datePicker must already be set.
	    timePicker1 = this.setupTimePicker();
	    timePicker1.setOnTimeChangedListener(this);

	    return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing key yields 0.
        resourceId = getArguments().getInt("resourceId_param");
	}

	/**
	 * Hides the year spinner and keeps day and month visible. From Lollipop on, the internal views
	 * are found through the platform ids "day", "month" and "year", and an id of 0 or a missing
	 * view is skipped. Older versions reach the same spinners by reflection on the DatePicker's
	 * declared fields, under either the *Picker or *Spinner field name.
	 */
	public DatePicker configureDatePicker() {
        DatePicker datepicker = (DatePicker) v.findViewById(R.id.datePicker1);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = datepicker.getMonth();
        int day = datepicker.getDayOfMonth();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int day_id = Resources.getSystem().getIdentifier("day", "id", "android");
            View view = null;
            if (day_id != 0) {
                view = datepicker.findViewById(day_id);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            int month_id = Resources.getSystem().getIdentifier("month", "id", "android");
            if (month_id != 0) {
                view = datepicker.findViewById(month_id);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            int year_id = Resources.getSystem().getIdentifier("year", "id", "android");
            if (year_id != 0) {
                view = datepicker.findViewById(year_id);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            Field f[] = datepicker.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(datepicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.VISIBLE);
                }
                if (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = field.get(datepicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) monthPicker).setVisibility(View.VISIBLE);
                }
                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = field.get(datepicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) yearPicker).setVisibility(View.GONE);
                }
            }
        }
            return datepicker;
	}

    /**
     * Builds "dd/MM HH:mm" with no year. The month gets +1 because DatePicker months are
     * zero-based. For example, 5 March at 9h with minute index 2 gives "05/03 09:30". Both
     * resourceId branches compute the minute identically.
     */
    private String formatDateTime() {
        String data = "";
        String myear = Integer.toString(datePicker.getYear());
        String mmonth = "";
        if (datePicker.getMonth()+1 > 9) {
            mmonth = Integer.toString((datePicker.getMonth()+1));
        } else {
            mmonth = "0" + Integer.toString((datePicker.getMonth()+1));
        }
        String mday = "";
        if(datePicker.getDayOfMonth()>9){
            mday = Integer.toString((datePicker.getDayOfMonth()));
        }else{
            mday = "0"+Integer.toString((datePicker.getDayOfMonth()));
        }
        String mhour = "";
        if(timePicker1.getCurrentHour()>9){
            mhour = Integer.toString(timePicker1.getCurrentHour());
        }else{
            mhour = "0"+Integer.toString(timePicker1.getCurrentHour());
        }
        String mminute = "";
        if(resourceId==0){
            // getCurrentMinute returns the spinner index 0–3 set up by configureMinutePicker, so
            // ×15 yields 0, 15, 30 or 45, and index 0 is padded to "00".
            mminute = (timePicker1.getCurrentMinute()*15>9?Integer.toString(Integer.parseInt(""+timePicker1.getCurrentMinute()*15)):"0"+Integer.toString(Integer.parseInt(""+timePicker1.getCurrentMinute()*15)));

        } else{
            mminute = (timePicker1.getCurrentMinute()*15>9?Integer.toString(Integer.parseInt(""+timePicker1.getCurrentMinute()*15)):"0"+Integer.toString(Integer.parseInt(""+timePicker1.getCurrentMinute()*15)));

        }

        data = mday+"/"+mmonth+" "+mhour+":"+mminute;

        return data;
    }

    /**
     * An empty stored time leaves dt as it is. If DateUtils.isBeforeTime(now, saved) holds, the
     * current moment is returned. Otherwise the current year is inserted, so "14/06 10:20" is
     * parsed as "14/06/<current year> 10:20".
     */
    private DateTime parseSavedDate() {
        savedTime = getArguments().getString(timeInsertKey,"");
        paramDate = getArguments().getString("paramDateDelivery","");
        if ("".equals(savedTime)) {
            return dt;
        } else {
            if (DateUtils.isBeforeTime(DateTime.now().toString("dd/MM HH:mm"), savedTime)) {
                return DateUtils.shiftDateTime(DateTime.now().toString("dd/MM/yyyy HH:mm"), 0);
            } else {
                String[] splitDate = savedTime.split(" ");
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The stored text has no year, so the current calendar year is always assumed.
                dt = DateUtils.shiftDateTime(splitDate[0] + "/" + year + " " + splitDate[1], 0);
                return dt;
            }
      }
    }

    private DateTime parseDeliveryDate() {
        savedTime = getArguments().getString(timeInsertKey, "");
        paramDate = getArguments().getString("paramDateDelivery", "");
        // paramDateDelivery is in "dd/MM HH:mm" form; while it is still empty the picker opens on
        // the pickup date.
        String[] splitDate = ("".equals(paramDate) ? savedTime : paramDate).split(" ");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The text must contain a space; without one, splitDate[1] throws
        // ArrayIndexOutOfBoundsException.
        dt = DateUtils.shiftDateTime(splitDate[0] + "/" + year + " " + splitDate[1], 0);
        return dt;
    }

    /**
     * The time_insert argument counts as present even when the key is absent, because getString
     * then returns null and "".equals(null) is false.
     */
    private TimePicker setupTimePicker() {
        timePicker1.setIs24HourView(true);

        configureMinutePicker(timePicker1);

        if ((resourceId == 1) && (!"".equals(getArguments().getString(timeInsertKey))))
            dt = parseDeliveryDate();
        else if ((resourceId == 0) && (!"".equals(getArguments().getString(timeInsertKey))))
            dt = parseSavedDate();

        // DatePicker.init takes a zero-based month, hence getMonthOfYear() - 1.
        datePicker.init(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth(), this);
        // The hour is set first and overwritten below if the minutes roll into the next hour.
        timePicker1.setCurrentHour(dt.getHourOfDay());

        // getMinuteOfHour() is sorted into quarter indices: 0 gives 0, 1–15 gives 1, 16–30 gives 2 and 31–45
        // gives 3. Above 45 wraps to 0 and the hour becomes getHourOfDay() + 1. Example: 20 gives index 2,
        // shown as "30".
        if (resourceId == 0) {
            if (dt.getMinuteOfHour() == 0) {
                indexMin = 0;
            } else if (dt.getMinuteOfHour() > 0 && dt.getMinuteOfHour() <= 15) {
                indexMin = 1;
            } else if (dt.getMinuteOfHour() > 15 && dt.getMinuteOfHour() <= 30) {
                indexMin = 2;
            } else if (dt.getMinuteOfHour() > 30 && dt.getMinuteOfHour() <= 45) {
                indexMin = 3;
            } else if (dt.getMinuteOfHour() > 45) {
                indexMin = 0;
                // plusHours also carries the date, so 23:50 becomes 00:00 of the next day and
                // updateDate moves the date picker to it.
                dt = dt.plusHours(1).withMinuteOfHour(0);
                timePicker1.setCurrentHour(dt.getHourOfDay());
                datePicker.updateDate(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
            }
        } else if (resourceId == 1) {
            if (dt.getMinuteOfHour() == 0) {
                indexMin = 0;
            } else if (dt.getMinuteOfHour() > 0 && dt.getMinuteOfHour() <= 15) {
                indexMin = 1;
            } else if (dt.getMinuteOfHour() > 15 && dt.getMinuteOfHour() <= 30) {
                indexMin = 2;
            } else if (dt.getMinuteOfHour() > 30 && dt.getMinuteOfHour() <= 45) {
                indexMin = 3;
            } else if (dt.getMinuteOfHour() > 45) {
                indexMin = 0;
                dt = dt.plusHours(1).withMinuteOfHour(0);
                timePicker1.setCurrentHour(dt.getHourOfDay());
                datePicker.updateDate(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
            }
        }

        // The spinner takes the index, not minutes, because configureMinutePicker limited its
        // range to 0–3.
        timePicker1.setCurrentMinute(indexMin);
        selectedDay = dt.getDayOfMonth();

        return timePicker1;
    }

	@Override
	public void onClick(View v) {

		// Both paths reach the final dismiss(); the cancel branch also dismisses before notifying
		// onCancel.
		if(v.getId() == R.id.btnOk){
            String messaggio = formatDateTime();

            // If attachCallback finds no matching host either, for instance when findFragmentById
            // returns null, callback stays null and the call below throws NullPointerException.
            if(callback == null){
				this.attachCallback();
			}

            callback.onDateTimeSelected(resourceId,messaggio);
			listener.onConfirm();
		} else {
			dismiss();
			listener.onCancel();
		}
        dismiss();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		int maxDaysInMonth = dt.toCalendar(Locale.getDefault()).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// minute here is the spinner index 0–3, not minutes.
		DebugLog.error("TIME", hourOfDay + " " + minute);
	}

    /**
     * Finds the time picker's internal minute NumberPicker through the platform id "minute" and
     * restricts it to four labelled steps. Any exception is logged and the spinner is left as the
     * platform built it.
     */
    private void configureMinutePicker(TimePicker timePicker) {

        try {

            Resources systemResources = Resources.getSystem();

            int minuteNumberPicker_id = systemResources.getIdentifier("minute", "id", "android");

            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(minuteNumberPicker_id);

            minutePicker.setMinValue(0);

            minutePicker.setMaxValue(3);

            List<String> displayedValues = new ArrayList<String>();

            // i takes 0, 15, 30 and 45, giving four labels that match the max value of 3.
            for (int i = 0; i < 60; i += 15) {

                displayedValues.add(String.format("%02d", i));

            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));

        } catch (Exception e) {

            Log.e("CarSharing", "Exception: " + e);

        }

    }

    /**
     * Tries CreateBookingActivity, then B2BModifyBookingActivity, then the
     * ParkingLotBookingFragment held under booking_car_parkinglot_fragment. A ClassCastException
     * is logged and callback is left unchanged.
     */
    private void attachCallback() {
		try {
			if (getActivity() instanceof CreateBookingActivity) {
				callback = (CreateBookingActivity) getActivity();
			} else if (getActivity() instanceof B2BModifyBookingActivity) {
				callback = (B2BModifyBookingActivity) getActivity();
			} else {
				callback = (ParkingLotBookingFragment) getFragmentManager().findFragmentById(R.id.booking_car_parkinglot_fragment);
			}
		} catch (ClassCastException e) {
			DebugLog.error("ERROR CALLBACK FRAGMENT", "You must implement IUpdateDate");
		}
	}
	
	/**
	 * B2BModifyBookingActivity is checked first, and any other host is cast to
	 * CreateBookingActivity_B2B. A host of neither type makes the cast throw; the exception is
	 * logged and callback stays null until attachCallback.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			if (activity instanceof B2BModifyBookingActivity) {
				callback = (B2BModifyBookingActivity) activity;
			} else {
				callback = (CreateBookingActivity_B2B) activity;
			}
		} catch (ClassCastException e) {
			DebugLog.error("ERROR CALLBACK FRAGMENT", "you must implement IUpdateDate");
		}
		super.onAttach(activity);
	}
}
