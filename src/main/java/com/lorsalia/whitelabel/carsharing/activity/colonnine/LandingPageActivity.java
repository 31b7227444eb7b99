package com.lorsalia.whitelabel.carsharing.activity.colonnine;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.lorsalia.eppy.carsharing.R;

/**
 * Entry choice between car sharing and charging stations. Each button gets its own listener that
 * holds this activity.
 */
public class LandingPageActivity extends android.support.v4.app.FragmentActivity {

    private LinearLayout colonnineButton, carSharingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        // Both views must exist in activity_landing_page, because listeners are attached to them
        // without null checks.
        this.carSharingButton = (LinearLayout) findViewById(R.id.eCarSharing_button);
        this.colonnineButton = (LinearLayout) findViewById(R.id.colonnineDiRicarica_button);

        this.carSharingButton.setOnClickListener(new LandingPageCarsharingClickListener(this));
        this.colonnineButton.setOnClickListener(new LandingPageColonnineClickListener(this));
    }
}
