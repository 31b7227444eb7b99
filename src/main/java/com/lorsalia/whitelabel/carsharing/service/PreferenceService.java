/*
 * Lazily shared service that, when built, keeps the RentalAppState instance for its Context in a
 * private field and adds no other methods.
 */
package com.lorsalia.whitelabel.carsharing.service;

import android.content.Context;

import com.lorsalia.whitelabel.carsharing.RentalAppState;

public class PreferenceService extends BaseService {
	
	protected static PreferenceService instance = null;

	private RentalAppState preferences;
	public PreferenceService(Context context) {
		super(context);
		this.preferences = RentalAppState.getInstance(context);
	}

    public static PreferenceService getInstance(Context context) {
        if (instance == null)
            instance = new PreferenceService(context);
        return instance;
    }

}
