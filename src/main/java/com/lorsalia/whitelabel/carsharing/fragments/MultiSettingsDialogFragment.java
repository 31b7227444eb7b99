/*
 * Shows a dialog of map layer checkboxes and writes the chosen on/off states back to the shared
 * app state. onCreateView hides every row, then shows each row whose count is non-zero, and sets
 * each toggle's image and checked flag from RentalAppState. A tap on a toggle image goes to a
 * toggleSettingN method, which flips that flag and swaps the image. OK saves all five flags and
 * passes them to the listener, and a click on OK or Cancel closes the dialog. The counts survive
 * re-creation through the saved state; the listener does not.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.RentalAppState;

public class MultiSettingsDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Image buttons used as checkboxes. They are assigned in onCreateView, so the toggle methods
	 * can only run after the view exists.
	 */
	private ImageButton toggleButton1;
	private ImageButton toggleButton2;
	private ImageButton toggleButton3;
	private ImageButton toggleButton5;
	private ImageButton toggleButton6;

	/**
	 * Item counts for rows 1, 2, 3, 5 and 6. A zero count keeps that row hidden.
	 */
	private int count1;
	private int count2;
	private int count3;
	private int count5;
	private int count6;
	/**
	 * Null until onCreateView runs. It is read there and written when OK is pressed.
	 */
	private RentalAppState settings;

	/**
	 * These true defaults are replaced by the stored settings in onCreateView.
	 */
	private boolean checked1 = true;
	private boolean checked2 = true;
	private boolean checked3 = true;
	private boolean checked5 = true;
	private boolean checked6 = true;

	/**
	 * Receives the five flags after OK, in row order 1, 2, 3, 5, 6.
	 */
	public interface MultiSettingsListener {
		void onSettingsChanged(boolean settings1, boolean settings2, boolean settings3,
				boolean settings5, boolean settings6);
	}
	
	/**
	 * Null when the framework re-creates the dialog through the empty constructor, which is why
	 * onClick checks it.
	 */
	private MultiSettingsListener listener;

	/**
	 * Used by the framework when it re-creates the dialog. The counts come back from the saved
	 * state.
	 */
	public MultiSettingsDialogFragment() {
	}
	
	/**
	 * The counts set here are saved in onSaveInstanceState; the listener lasts only for this
	 * instance.
	 */
	public MultiSettingsDialogFragment(int count1, int count2, int count3, int count5, int count6, MultiSettingsListener listener){
		this.count1 = count1;
		this.count2 = count2;
		this.count3 = count3;
		this.count5 = count5;
		this.count6 = count6;
		this.listener = listener;
	}
	
	/**
	 * Flips the flag and shows the matching check image. toggleSetting2, 3, 5 and 6 do the same
	 * for their own rows.
	 */
	public void toggleSetting1() {
		checked1 = !checked1;
		if (!checked1) toggleButton1.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton1.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);	
	}
	
	public void toggleSetting2() {
		checked2 = !checked2;
		if (!checked2) toggleButton2.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton2.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);	
	}
	
	public void toggleSetting3() {
		checked3 = !checked3;
		if (!checked3) toggleButton3.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton3.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);	
	}

	public void toggleSetting5() {
		checked5 = !checked5;
		if (!checked5) toggleButton5.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton5.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
	}

	public void toggleSetting6() {
		checked6 = !checked6;
		if (!checked6) toggleButton6.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton6.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
	}

	/**
	 * Only btnOk saves the flags. The dismiss after the switch closes the dialog for OK and for
	 * every other button.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnOk:

				// The flags are stored before the listener runs, so listener code that reads
				// RentalAppState sees the new values.
				settings.setShowCarOneInMap(checked1);
				settings.setShowCarTwoInMap(checked2);
				settings.setShowColonnineInMap(checked3);
				settings.setShowOnDemandParkingLotsInMap(checked5);
				settings.setShowBookingCarParkingLotsInMap(checked6);

				// After re-creation the listener is null, so only RentalAppState is updated.
				if (listener != null)
				listener.onSettingsChanged(checked1, checked2, checked3, checked5, checked6);
				break;

			default:
				dismiss();
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The counts are restored only on re-creation; a fresh instance keeps its constructor
		// values.
		if (savedInstanceState != null) {
			count1 = savedInstanceState.getInt("count1");
			count2 = savedInstanceState.getInt("count2");
			count3 = savedInstanceState.getInt("count3");
			count5 = savedInstanceState.getInt("count5");
			count6 = savedInstanceState.getInt("count6");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putInt("count1", count1);
		outState.putInt("count2", count2);
		outState.putInt("count3", count3);
		outState.putInt("count5", count5);
		outState.putInt("count6", count6);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;

		// The title feature must be requested before content is set. getDialog() is null when the
		// fragment is not shown as a dialog, so the request is then skipped.
		if (getDialog() != null && getDialog().getWindow() != null)
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		view = inflater.inflate(R.layout.fragment_settings_dialog, container, false);
		
		RelativeLayout aux;
		
		// All five rows start hidden, and each one is shown below only when its count is non-zero.
		RelativeLayout settings1 = (RelativeLayout) view.findViewById(R.id.settings_relative1);
		settings1.setVisibility(View.GONE);
		
		RelativeLayout settings2 = (RelativeLayout) view.findViewById(R.id.settings_relative2);
		settings2.setVisibility(View.GONE);
		
		RelativeLayout settings3 = (RelativeLayout) view.findViewById(R.id.settings_relative3);
		settings3.setVisibility(View.GONE);

        RelativeLayout settings5 = (RelativeLayout) view.findViewById(R.id.settings_relative5);
        settings5.setVisibility(View.GONE);

		RelativeLayout settings6 = (RelativeLayout) view.findViewById(R.id.settings_relative6);
		settings6.setVisibility(View.GONE);

		TextView text1 = (TextView) view.findViewById(R.id.quantita_elemento1);
		
		TextView text2 = (TextView) view.findViewById(R.id.quantita_elemento2);
		
		TextView text3 = (TextView) view.findViewById(R.id.quantita_elemento3);

        TextView text5 = (TextView) view.findViewById(R.id.quantita_elemento5);

		TextView text6 = (TextView) view.findViewById(R.id.quantita_elemento6);

		// OK and Cancel both go to onClick, which tells them apart by view id.
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setEnabled(true);
		btnOk.setOnClickListener(this);
		Button btnCancel = (Button) view.findViewById(R.id.btnAnnulla);
		btnCancel.setOnClickListener(this);

		// Each toggle image gets its own listener, which calls back into the matching toggle
		// method.
		toggleButton1 = (ImageButton) view.findViewById(R.id.setting_elemento1);
		toggleButton1.setOnClickListener(new ToggleSetting1ClickListener(this));

		toggleButton2 = (ImageButton) view.findViewById(R.id.setting_elemento2);
		toggleButton2.setOnClickListener(new ToggleSetting2ClickListener(this));
		
		toggleButton3 = (ImageButton) view.findViewById(R.id.setting_elemento3);
		toggleButton3.setOnClickListener(new ToggleSetting3ClickListener(this));

		toggleButton6 = (ImageButton) view.findViewById(R.id.setting_elemento6);
		toggleButton6.setOnClickListener(new ToggleSetting6ClickListener(this));

		toggleButton5 = (ImageButton) view.findViewById(R.id.setting_elemento5);
		toggleButton5.setOnClickListener(new ToggleSetting5ClickListener(this));

		Resources res = getResources();
		
		// If count1 is 3, row 1 is shown and gets the vehicles-available plural form chosen for 3,
		// with 3 as the format argument.
		if (count1 != 0){
			aux = settings1;
			aux.setVisibility(View.VISIBLE);
			text1.setText(res.getQuantityString(R.plurals.map_settings_vehicles_available, count1, count1));
		}
		
		if (count2 != 0){
			aux = settings2;
			aux.setVisibility(View.VISIBLE);
			text2.setText(res.getQuantityString(R.plurals.map_settings_vehicles_available, count2, count2));
		}
		
		if (count3 != 0){
			aux = settings3;
			aux.setVisibility(View.VISIBLE);
			text3.setText(res.getQuantityString(R.plurals.map_settings_colonnine, count3, count3));
		}

		if (count5 != 0){
			aux = settings5;
			aux.setVisibility(View.VISIBLE);
			// Rows 5 and 6 use the same deposit plural resource.
			text5.setText(res.getQuantityString(R.plurals.map_settings_deposit, count5, count5));
		}

		if (count6 != 0){
			aux = settings6;
			aux.setVisibility(View.VISIBLE);
			text6.setText(res.getQuantityString(R.plurals.map_settings_deposit, count6, count6));
		}

		// The settings are fetched only once the view is built, so onClick depends on onCreateView
		// having run.
		settings = RentalAppState.getInstance(getActivity());

		// Each toggle's image and checked flag are synced from the stored setting, replacing the
		// true field defaults.
		if (settings.isShowCarOneInMap()) {
			toggleButton1.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
			checked1 = true;
		}
		else {
			toggleButton1.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
			checked1 = false;
		}

		if (settings.isShowCarTwoInMap()) {
			toggleButton2.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
			checked2 = true;
		}
		else {
			toggleButton2.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
			checked2 = false;
		}

		if (settings.isShowColonnineInMap()) {
			toggleButton3.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
			checked3 = true;
		}
		else {
			toggleButton3.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
			checked3 = false;
		}

        if (settings.isShowOnDemandParkingLotsInMap()) {
            toggleButton5.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
            checked5 = true;
        }
        else {
            toggleButton5.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
            checked5 = false;
        }

		if (settings.isShowBookingCarParkingLotsInMap()) {
			toggleButton6.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
			checked6 = true;
		}
		else {
			toggleButton6.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
			checked6 = false;
		}

		return view;
	}
}
