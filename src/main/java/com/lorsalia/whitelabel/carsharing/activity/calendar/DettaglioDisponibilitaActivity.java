package com.lorsalia.whitelabel.carsharing.activity.calendar;

import android.os.Bundle;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;

/**
 * Only inflates its layout. It reports the same screen name as the calendar, so the two are not
 * told apart by that name.
 */
public class DettaglioDisponibilitaActivity extends BaseCarsharingActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.calendar_activity_dettaglio_disponibilita);
    }

    @Override
    protected String getScreenName() {
        return "Calendar Activity";
    }
}
