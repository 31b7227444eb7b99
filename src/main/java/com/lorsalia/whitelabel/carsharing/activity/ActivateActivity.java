package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lorsalia.eppy.carsharing.R;

/**
 * Start screen of a logged-out user: its button opens the login (request code 50); a successful
 * login goes on through BaseLoginActivity to the main screen.
 */
public class ActivateActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activate);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViewById(R.id.email_sign_in_button).setOnClickListener(new StartLoginClickListener(this));
        // Native registration (account activation); once done the user logs in with the button above.
        findViewById(R.id.activate_registration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivateActivity.this, RegistrationActivity.class), 54);
            }
        });
    }

    @Override
    protected void loadContext() {
        // Already the screen shown without saved credentials.
    }
}
