/*
 * Shows one pick-up button that opens CreateBookingActivity through the host activity with request
 * code 50. The result is therefore delivered to the activity's onActivityResult, not to this
 * fragment's.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.CreateBookingActivity;

public class PickUpButtonFragment2 extends Fragment implements View.OnClickListener {

	private String pickupText;
	
	/**
	 * Static and overwritten by every construction that takes text, so it holds the text of the
	 * most recently built instance, shared by all.
	 */
	private static String sharedPickupText;
	
	/**
	 * Leaves pickupText null and does not touch sharedPickupText.
	 */
	public PickUpButtonFragment2() {
		super();
	}

	public PickUpButtonFragment2(String pt) {
		super();
		pickupText = pt;
		PickUpButtonFragment2.sharedPickupText = pt;
	}

	/**
	 * Wraps the one-argument constructor, so it also updates sharedPickupText.
	 */
	public static PickUpButtonFragment2 create(String pt) { 
		return new PickUpButtonFragment2(pt);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pick_up_button, container, false);
		view.findViewById(R.id.pickUpButton).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(getActivity(), CreateBookingActivity.class);
		getActivity().startActivityForResult(i, 50);

	}
	

}
