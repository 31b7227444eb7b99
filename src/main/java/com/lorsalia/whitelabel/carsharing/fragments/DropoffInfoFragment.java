/*
 * Holds a position given at construction and, when OK is pressed, opens DropoffInfoActivity with
 * it as "lat", "lon" and "accuracy" extras.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.dropoff.DropoffInfoActivity;

public class DropoffInfoFragment extends Fragment implements View.OnClickListener {

	private TextView terminalText;
	private Button okButton;
	/**
	 * The zero defaults are overwritten by the constructor; the values live only in fields, not in
	 * the fragment arguments.
	 */
	private double latitute = 0.0;
	private double longitude = 0.0;
	private float accuracy = 0.0f;

	public DropoffInfoFragment(double currlat, double currlon, float accuracy) {
		super();
		this.latitute = currlat;
		this.longitude = currlon;
		this.accuracy = accuracy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_map_car_terminanoleggio, container, false);

		terminalText = (TextView) v.findViewById(R.id.termina_noleggio_text);
		okButton = (Button) v.findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), DropoffInfoActivity.class);

		// The extras are double, double and float, so the receiving activity must read them with
		// matching types.
		intent.putExtra("lat", this.latitute);
		intent.putExtra("lon", this.longitude);
		intent.putExtra("accuracy", this.accuracy);
		startActivity(intent);

	}

}
