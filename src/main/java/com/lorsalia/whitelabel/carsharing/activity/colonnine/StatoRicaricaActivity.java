/*
 * Shows the charge status layout and returns "stato ricarica activity" as its screen name; it
 * holds no state or logic of its own.
 */
package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.os.Bundle;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;

public class StatoRicaricaActivity extends BaseCarsharingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stato_ricarica);
    }

    @Override
    protected String getScreenName() {
        return "stato ricarica activity";
    }

}
