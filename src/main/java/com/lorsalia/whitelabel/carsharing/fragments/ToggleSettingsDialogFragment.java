/*
 * Shows the shared settings layout with only the third row, the charge point row, and lets the
 * user switch that one map flag. onCreateView hides all five rows, shows row 3 when the count is
 * non-zero and syncs the toggle from RentalAppState. OK stores the flag and calls the listener
 * with it in the third position and false in the other four. Cancel and any other button just
 * close the dialog.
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

public class ToggleSettingsDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Row 3's image button. It is assigned in onCreateView, so toggle can only run after the view
	 * is built.
	 */
	private ImageButton toggleButton;

	private int count;
	private RentalAppState settings;

	/**
	 * Replaced by the stored charge point setting in onCreateView.
	 */
	private boolean checked = true;

	public interface SettingsDialogListener {
		void onSettingsChanged(boolean settings1, boolean settings2, boolean settings3,
							   boolean settings5, boolean settings6);
	}

	private SettingsDialogListener listener;

	/**
	 * The count decides whether row 3 is shown at all.
	 */
	public ToggleSettingsDialogFragment(int count, SettingsDialogListener listener){
		this.count = count;
		this.listener = listener;
	}

	/**
	 * Flips the flag and shows the matching check image.
	 */
	public void toggle() {
		checked = !checked;
		if (!checked) toggleButton.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
		else toggleButton.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnOk:

				// The flag is saved before the listener runs, so the listener sees the stored
				// value.
				settings.setShowChargePointsInMap(checked);

				// The listener is called without a null check, so the constructor must receive a
				// non-null one.
				listener.onSettingsChanged(false, false,
						checked, false, false);
				dismiss();
				break;

			case R.id.btnAnnulla:

				dismiss();
				break;

			default:
				dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;

		if (getDialog() != null && getDialog().getWindow() != null)
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// This reuses the multi settings layout, so all five rows exist in it and are hidden
		// below.
		view = inflater.inflate(R.layout.fragment_settings_dialog, container, false);
		
		RelativeLayout aux;
		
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

		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setEnabled(true);
		btnOk.setOnClickListener(this);
		Button btnCancel = (Button) view.findViewById(R.id.btnAnnulla);
		btnCancel.setOnClickListener(this);

		// Only row 3's image button is wired, to an ActionClickListener built with this dialog;
		// the other toggles in the layout get no listener.
		toggleButton = (ImageButton) view.findViewById(R.id.setting_elemento3);
		toggleButton.setOnClickListener(new ActionClickListener(this));
		
		Resources res = getResources();
		
		// If count is 2, row 3 is shown and gets the plural form chosen for 2, with 2 as the
		// format argument. A zero count leaves every row hidden.
		if (count != 0){
			aux = settings3;
			aux.setVisibility(View.VISIBLE);
			text3.setText(res.getQuantityString(R.plurals.map_settings_colonnine, count, count));
		}

		// The settings are fetched only once the view is built, so onClick depends on onCreateView
		// having run.
		settings = RentalAppState.getInstance(getActivity());

		if (settings.isShowChargePointsInMap()) {
			toggleButton.setImageResource(R.drawable.expodrive_btn_check_on_holo_light);
			checked = true;
		}
		else {
			toggleButton.setImageResource(R.drawable.expodrive_btn_check_off_holo_light);
			checked = false;
		}

		return view;
	}
}
