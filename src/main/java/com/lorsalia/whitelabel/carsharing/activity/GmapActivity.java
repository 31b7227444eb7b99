package com.lorsalia.whitelabel.carsharing.activity;

import android.os.Bundle;

import com.lorsalia.whitelabel.carsharing.fragments.BookingMapFragment;

/**
 * The map of one booking or rental, opened from ActiveBookingFragment and NextActiveBookingFragment:
 * BookingMapFragment with the intent's extras (FROM_NEXT_ACTIVE_BOOKING, deposit, vehicle, ...) as its arguments.
 */
public class GmapActivity extends BaseCarsharingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BookingMapFragment mapFragment = new BookingMapFragment();
            mapFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mapFragment).commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "Mappa prenotazione";
    }
}
